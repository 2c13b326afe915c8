/*
 * Builds subscription settings from the server configuration, preferring the copy cached in the
 * database and turning to the remote API only when reading that copy fails. Both public methods go
 * through getServerConfig and then map the response into domain objects, wrapping every nullable
 * field in Option so that absence is carried explicitly. Each config fetched from the API is
 * written back to the database before it reaches downstream operators. Each public call builds a
 * new cached Flowable, so subscribers to one returned stream share a single load, while separate
 * calls load again.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.Option
import arrow.core.Some
import arrow.core.toOption
import com.elnoro.phoenix.ema.domain.config.subscriptions.Product
import com.elnoro.phoenix.ema.domain.config.subscriptions.SubscriptionConfig
import com.elnoro.phoenix.ema.repository.config.ServerConfigDatabaseRepositoryCommand
import com.elnoro.phoenix.ema.repository.config.ServerConfigDatabaseRepositoryQuery
import com.elnoro.phoenix.ema.repository.config.ServerConfigRepository
import com.elnoro.phoenix.ema.services.api.config.model.response.ServerConfigResponse
import com.elnoro.phoenix.ema.services.api.config.model.response.subscriptions.ProductResponse
import io.reactivex.Flowable
import org.koin.core.KoinComponent

class SubscriptionService(
        private val serverConfigApiRepository: ServerConfigRepository,
        private val serverConfigDatabaseRepositoryQuery: ServerConfigDatabaseRepositoryQuery,
        private val serverConfigDatabaseRepositoryCommand: ServerConfigDatabaseRepositoryCommand

): KoinComponent, SubscriptionConfigService {

    /**
     * getSubscriptionConfig makes the following call to find the subscription configuration:
     *
     * (1) Query the config from the database.
     * (2) If that fails, fetch the config from the API.
     * (3) Store any config fetched from the API into the database.
     * (4) Return the config from (1) or (2), or empty if it has no subscriptions.
     *
     * @see [SubscriptionConfigService.getSubscriptionConfig]
     */
    override fun getSubscriptionConfig(): Flowable<Option<SubscriptionConfig>> = getServerConfig()
        .map {
            transformToSubscriptionConfigDomain(it)
        }
        .cache()

    /**
     * getSubscriptionToken reads the social sign-in API base URL from the subscription
     * configuration, which is loaded the same way as in [getSubscriptionConfig].
     *
     * @see [SubscriptionConfigService.getSubscriptionToken]
     */
    override fun getSubscriptionToken(): Flowable<Option<String>> = getServerConfig()
        .map { configResponse ->
            transformToSubscriptionConfigDomain(configResponse).flatMap {
                // flatMap collapses both levels, so a missing subscriptions section and a missing
                // base URL both end as None.
                it.melvilleApiBaseUrl
            }
        }
        .cache()

    /**
     * The database stream is the primary source; an empty database stream completes without a
     * value and does not trigger the API.
     */
    private fun getServerConfig(): Flowable<ServerConfigResponse> {
        val dbFlowableConfig = serverConfigDatabaseRepositoryQuery.getCachedServerConfig()

        // Subscribed only when the database stream errors; doOnNext stores each fetched config
        // before it is emitted onward.
        val remoteFlowableConfig = serverConfigApiRepository.getServerConfig()
                .doOnNext { serverConfigDatabaseRepositoryCommand.cacheServerConfig(it) }

        // onErrorResumeNext swallows the database error and continues with the remote stream, so
        // callers see an error only if the API also fails.
        return dbFlowableConfig.onErrorResumeNext(remoteFlowableConfig)
    }

    private fun transformToSubscriptionConfigDomain(
            response: ServerConfigResponse
    ): Option<SubscriptionConfig> {

        // A null subscriptions section yields None for the whole config, not a config whose fields
        // are all None.
        return response.subscriptions.toOption()
                .fold({ Option.empty() }, {
                    // Only the refresh interval gets a default: a null value becomes 30 rather
                    // than None, so a response holding just enabled = true gives active =
                    // Some(true), interval 30, and every other field None.
                    Some(
                            SubscriptionConfig(
                                    active = it.enabled.toOption(),
                                    melvilleApiBaseUrl = it.melvilleApiBaseUrl.toOption(),
                                    googleServerClientId = it.melvilleGoogleClientId.toOption(),

                                    enabledComboPrintSubscriber = it.enabledComboPrintSubscriber.toOption(),
                                    customerServiceEmail = it.customerServiceEmail.toOption(),
                                    sessionIdRefreshIntervalMinutes = it.sessionIdRefreshIntervalMinutes
                                            ?: 30,
                                    marketName = it.marketName.toOption(),
                                    marketUrl = it.marketUrl.toOption(),
                                    products = transformProducts(it.products)
                            )
                    )
                })
    }

    /**
     * The response's specialOffer field feeds specialOfferText; each field maps to None when null.
     */
    private fun transformToProductDomain(response: ProductResponse): Product {
        return Product(
                fullPriceText = response.fullPriceText.toOption(),
                specialOfferText = response.specialOffer.toOption(),
                description = response.description.toOption(),
                skuId = response.skuId.toOption(),
                title = response.title.toOption()
        )
    }

    private fun transformProducts(products: List<ProductResponse>?): Option<List<Product>> {
        // A null list gives None, while an empty list gives Some(emptyList()), so callers can tell
        // a missing product list from an empty one.
        return products?.map { transformToProductDomain(it) }.toOption()
    }
}
