/*
 * Supplies push-notification settings by fetching the server config from the API. Each fetched
 * value is cached in the database, and the service falls back to the cached copy when the API
 * stream errors. Every emitted config is mapped to a PushNotificationConfig whose Experian and
 * Adobe Campaign parts are built independently of each other.
 */
package com.elnoro.phoenix.ema.services.notifications

import arrow.core.Option
import arrow.core.extensions.fx
import arrow.core.getOrElse
import arrow.core.toOption
import com.elnoro.phoenix.ema.domain.push.config.AdobeCampaign2
import com.elnoro.phoenix.ema.domain.push.config.Experian2
import com.elnoro.phoenix.ema.domain.push.config.PushNotificationConfig
import com.elnoro.phoenix.ema.repository.config.ServerConfigDatabaseRepositoryCommand
import com.elnoro.phoenix.ema.repository.config.ServerConfigDatabaseRepositoryQuery
import com.elnoro.phoenix.ema.repository.config.ServerConfigRepository
import com.elnoro.phoenix.ema.services.api.config.model.response.ServerConfigResponse
import io.reactivex.Flowable
import org.koin.core.KoinComponent

class NotificationService(
    private val serverConfigApiRepository: ServerConfigRepository,
    private val serverConfigDatabaseRepositoryQuery: ServerConfigDatabaseRepositoryQuery,
    private val serverConfigDatabaseRepositoryCommand: ServerConfigDatabaseRepositoryCommand
) : KoinComponent, NotificationConfigProvider {

    // Loads the config from the API and caches it; on error falls back to the stored config.
    private fun getServerConfig(): Flowable<ServerConfigResponse> {
        val dbFlowable = serverConfigDatabaseRepositoryQuery.getCachedServerConfig()
        // Because the write happens in doOnNext, each API value is stored before it is mapped;
        // fallback values bypass this operator and are never re-cached.
        val apiFlowable = serverConfigApiRepository.getServerConfig().doOnNext { data ->
            serverConfigDatabaseRepositoryCommand.cacheServerConfig(data)
        }
        // On an API error, items already emitted stay delivered and the stream continues with the
        // database Flowable, so subscribers see no error unless the fallback fails too.
        return apiFlowable.onErrorResumeNext(dbFlowable)
    }

    override fun getPushNotificationConfig(): Flowable<PushNotificationConfig> {
        // Each emitted config is mapped separately, so subscribers may receive more than one
        // PushNotificationConfig.
        return getServerConfig()
            .map { serverConfig -> transformToPushNotificationConfig(serverConfig) }
    }

    // Each part is present only if all of its fields are set.
    private fun transformToPushNotificationConfig(
        serverConfig: ServerConfigResponse
    ): PushNotificationConfig {
        // A null pushNotifications becomes None, which skips both parts and yields the no-argument
        // PushNotificationConfig.
        return serverConfig.pushNotifications
            .toOption()
            .map { dataConfig ->
                val experian2: Option<Experian2> = Option.fx {
                    // A bind on None ends the fx block with None; if experian is null, every safe
                    // call is null, so the first bind already stops it.
                    val enabled = dataConfig.experian?.enabled.toOption().bind()
                    val isSandbox = dataConfig.experian?.isSandbox.toOption().bind()
                    val appName = dataConfig.experian?.appName.toOption().bind()
                    val applicationId = dataConfig.experian?.applicationId.toOption().bind()
                    val customerId = dataConfig.experian?.customerId.toOption().bind()
                    val senderProfileId = dataConfig.experian?.senderProfileId.toOption().bind()
                    val siteName = dataConfig.experian?.siteName.toOption().bind()
                    Experian2(
                        appName = appName,
                        applicationId = applicationId,
                        customerId = customerId,
                        enabled = enabled,
                        isSandbox = isSandbox,
                        senderProfileId = senderProfileId,
                        siteName = siteName
                    )
                }

                // If experian has only siteName null, experian2 is None while this can still be
                // Some once all three Adobe fields are set.
                val adobeCampaign2: Option<AdobeCampaign2> = Option.fx {
                    val integrationKey = dataConfig.adobeCampaign?.integrationKey.toOption().bind()
                    val marketingHost = dataConfig.adobeCampaign?.marketingHost.toOption().bind()
                    val trackingHost = dataConfig.adobeCampaign?.trackingHost.toOption().bind()
                    AdobeCampaign2(
                        integrationKey = integrationKey,
                        marketingHost = marketingHost,
                        trackingHost = trackingHost
                    )
                }

                PushNotificationConfig(experian2, adobeCampaign2)
            }
            .getOrElse { PushNotificationConfig() }
    }
}
