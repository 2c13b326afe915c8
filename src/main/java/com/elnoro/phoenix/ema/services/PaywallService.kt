/*
 * Decides whether a story is open or shows a stop panel, and which panel it shows. getStoryPaywall
 * reads the subscription config and, only when its active flag is true, asks MppService2 for
 * metering. The metering location then selects a basic or a location-specific panel flow. Every
 * panel flow draws on basicPaywallInfo, which zips together billing SKU details, the first user
 * emission and the market name. getStopPanel with a PaywallType re-runs the same checks for a
 * panel that is already shown.
 */
package com.elnoro.phoenix.ema.services

import android.content.Context
import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.getOrElse
import arrow.core.some
import com.android.billingclient.api.Purchase
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.mpp.Location
import com.elnoro.phoenix.ema.domain.mpp.Metering
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.util.common.SharedPrefsFactory
import com.elnoro.phoenix.ema.viewmodel.storyDetail.PaywallType
import com.jalvivo.rxbilling.client.RxBilling
import io.reactivex.Flowable
import io.reactivex.Single

class PaywallService(
    private val subscriptionService: SubscriptionConfigService,
    private val userService: UserSessionService,
    private val rxBilling: RxBilling,
    private val mppService: MppService2
) : PaywallService2 {

    /**
     * Open response: no panel and no access meter; also the fallback for a disabled or missing
     * config.
     */
    private fun defaultFlowable(): Flowable<PaywallResponse> = Flowable.just(PaywallResponse(true, None, None))

    private fun basicPaywallFlowable(): Flowable<PaywallResponse> =
        basicPaywallInfo().map { (purchasesList, maybeUser, salesforceId) ->
            val userHasAccess = maybeUser.fold({ false }, { it.hasActiveSubscription() })
            // Branch order matters: an active subscription wins over purchases, so a subscribed
            // user with purchases still gets no panel.
            when {
                userHasAccess -> PaywallResponse(true, None, None)
                purchasesList.isNotEmpty() -> PaywallResponse(false, PaywallType.CreateAccount(salesforceId).some(), None)
                else -> PaywallResponse(false, PaywallType.Available.some(), None)
            }
        }.toFlowable()

    /**
     * Any error in the config, metering or panel chain becomes an open response instead of failing
     * the stream.
     */
    override fun getStoryPaywall(context: Context, article: News): Flowable<PaywallResponse> =
        subscriptionService.getSubscriptionConfig().flatMap { subscriptionConfig ->
            val enabled = subscriptionConfig.flatMap { it.active }
            // Some(false) also takes this branch; getMppMeteringResponse filters it back to the
            // default.
            when (enabled) {
                is Some -> getMppMeteringResponse(enabled, context, article)
                None -> defaultFlowable()
            }
        }
            .onErrorReturn { PaywallResponse(true, None, None) }

    override fun getStopPanel(context: Context, type: PaywallType?): Flowable<Option<PaywallType>> =
        basicPaywallInfo().map { (purchasesList, maybeUser, salesforceId) ->
            when (type) {
                is PaywallType.CreateAccount -> {
                    // A subscribed user loses the panel; otherwise the account panel is rebuilt
                    // with the current market name.
                    val userHasAccess = maybeUser.fold({ false }, { it.hasActiveSubscription() })
                    if (userHasAccess) {
                        None
                    } else {
                        PaywallType.CreateAccount(salesforceId).some()
                    }
                }

                is PaywallType.Unavailable -> {
                    val userHasAccess = maybeUser.fold({ false }, { it.hasActiveSubscription() })
                    // Set by the signin preferences; read fresh on each evaluation so a completed
                    // sync changes the outcome.
                    val userHasToken = SharedPrefsFactory.createPreferences(context, "signin").getValue<Boolean>("mpp_successful_sync")
                    when {
                        // Example: no subscription, no sync token and one purchase gives
                        // CreateAccount; the same case with zero purchases falls through to
                        // Unavailable.
                        !userHasToken && !userHasAccess && purchasesList.isNotEmpty() -> {
                            PaywallType.CreateAccount(salesforceId).some()
                        }
                        !userHasAccess -> PaywallType.Unavailable.some()
                        else -> None
                    }
                }
                is PaywallType.Available -> {
                    // Same decision order as basicPaywallFlowable, but it returns only the panel
                    // type.
                    val userHasAccess = maybeUser.fold({ false }, { it.hasActiveSubscription() })
                    when {
                        userHasAccess -> None
                        purchasesList.isNotEmpty() -> PaywallType.CreateAccount(salesforceId).some()
                        else -> PaywallType.Available.some()
                    }
                }
                // No panel type to re-evaluate gives no type.
                null -> None
            }
        }.toFlowable()

    private fun getMppMeteringResponse(enabled: Option<Boolean>, context: Context, article: News): Flowable<PaywallResponse> =
        enabled.filter { it }
            .map {
                // Each Metering emitted is mapped to a paywall flow; flatMap merges them, so
                // several emissions give several responses.
                mppService.getMetering(article.sectionName, article.assetType, article.url, article.accessTags)
                    .flatMap { getStopPanel(context, it) }
            }
            .getOrElse { defaultFlowable() }

    // Without a location the ad is shown and only the access meter is passed on
    private fun getStopPanel(context: Context, metering: Metering): Flowable<PaywallResponse> =
        metering.location.map {
            // Unavailable uses the subscription-aware flow; Unknown uses the location-specific
            // one.
            when (it) {
                is Location.Unavailable -> basicPaywallFlowable()
                is Location.Unknown -> basicPaywallFlowableFor(context)
            }
        }.fold({ PaywallResponse(true, None, metering.meterCounts.flatMap { it.accessMeter }).let { Flowable.just(it) } }, { it })

    /**
     * Always blocks. Subscription status is not consulted, and CreateAccount needs no user, no
     * sync token and at least one purchase.
     */
    private fun basicPaywallFlowableFor(context: Context): Flowable<PaywallResponse> =
        basicPaywallInfo().map { (purchasesList, maybeUser, salesforceId) ->
            val userHasToken = SharedPrefsFactory.createPreferences(context, "signin").getValue<Boolean>("mpp_successful_sync")
            PaywallResponse(
                false,
                if (maybeUser.isEmpty() && !userHasToken && purchasesList.isNotEmpty()) {
                    PaywallType.CreateAccount(salesforceId).some()
                } else {
                    PaywallType.Unavailable.some()
                },
                None
            )
        }.toFlowable()

    // Purchases, signed-in user and market name; failures fall back to empty values
    private fun basicPaywallInfo(): Single<Triple<List<Purchase>, Option<User>, String>> =
        Single.zip(
            rxBilling.querySubscriptionSkuDetails().onErrorReturn {
                // A billing failure counts as no purchases, so CreateAccount branches are skipped
                // rather than the zip failing.
                emptyList<Purchase>()
            },
            userService.observeUser().first(None),
            subscriptionService.getSubscriptionConfig().first(None)
        ) { purchasesList, maybeUser, subscriptionConfig ->
            val salesforceId = subscriptionConfig.flatMap { it.marketName }.fold({ "" }) { it }
            Triple(purchasesList, maybeUser, salesforceId)
        }
}
