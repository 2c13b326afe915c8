/*
 * Reads the MPP API settings from the server config and uses them for sign-in, subscription and
 * entitlement lookups, metering, Google purchase linking and the forgotten-password call.
 * getSubscription is the shared source: it emits the cached config, then the remote one, mapped to
 * Option<MppApiConfig2>. Most public operations flatMap that stream into a function object that is
 * given this instance. Those objects call the request helpers (authenticateFlowable,
 * retrieveAccountFlowable) and the to* converters, which turn nullable response fields into
 * Option-based domain values. Metering also pairs each config with the observed user session.
 */
package com.elnoro.phoenix.ema.services

import android.content.Context

import arrow.core.Either
import arrow.core.Option
import arrow.core.getOrElse
import arrow.core.toOption

import com.android.billingclient.api.Purchase

import com.elnoro.phoenix.ema.domain.config.subscriptions.MppApiConfig2
import com.elnoro.phoenix.ema.domain.mpp.AccountSubscriptionInfo
import com.elnoro.phoenix.ema.domain.mpp.Active
import com.elnoro.phoenix.ema.domain.mpp.DefaultSubscriptionInfo
import com.elnoro.phoenix.ema.domain.mpp.Entitlement
import com.elnoro.phoenix.ema.domain.mpp.Expired
import com.elnoro.phoenix.ema.domain.mpp.GooglePurchase
import com.elnoro.phoenix.ema.domain.mpp.Location
import com.elnoro.phoenix.ema.domain.mpp.MeterCounts
import com.elnoro.phoenix.ema.domain.mpp.Metering
import com.elnoro.phoenix.ema.domain.mpp.NativeBilling
import com.elnoro.phoenix.ema.domain.mpp.Other
import com.elnoro.phoenix.ema.domain.mpp.RecurringPaymentInfo
import com.elnoro.phoenix.ema.domain.mpp.StatusInfo
import com.elnoro.phoenix.ema.domain.mpp.Subscription
import com.elnoro.phoenix.ema.domain.mpp.Subscriptions
import com.elnoro.phoenix.ema.domain.mpp.TriggerForgottenPassword
import com.elnoro.phoenix.ema.domain.mpp.TriggerForgottenPasswordResult
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.exception.api.ApiException
import com.elnoro.phoenix.ema.repository.config.ServerConfigDatabaseRepositoryCommand
import com.elnoro.phoenix.ema.repository.config.ServerConfigDatabaseRepositoryQuery
import com.elnoro.phoenix.ema.repository.config.ServerConfigRepository
import com.elnoro.phoenix.ema.repository.mpp.MppApi2
import com.elnoro.phoenix.ema.services.api.config.model.response.ServerConfigResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.request.MeteringRequest
import com.elnoro.phoenix.ema.services.api.mpp.model.response.AccountSubscriptionInfoResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.AuthenticateResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.DefaultSubscriptionInfoResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.LocationResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.MeterCountsResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.MeteringResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.NativeBillingResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.RecurringPaymentInfoResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.RetrieveAccountResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.RetrieveAccountResponseOld
import com.elnoro.phoenix.ema.services.api.mpp.model.response.RetrieveEntitlementsResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.RetrieveSubscriptionsResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.StatusInfoResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.SubscriptionResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.TriggerForgottenPasswordResponse
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.buildAccessToken
import com.jalvivo.rxbilling.client.RxBilling
import com.elnoro.phoenix.ema.util.json.JsonUtil

import io.reactivex.Flowable

import org.koin.core.KoinComponent

import retrofit2.HttpException

import okhttp3.ResponseBody

import java.net.URLEncoder

/**
 * appContext, userService and mppApiRepository are public, so code holding this instance can reach
 * them, including the function objects this class passes itself to.
 */
class MppService(
    val appContext: Context,
    private val serverConfigApiRepository: ServerConfigRepository,
    private val serverConfigDatabaseRepositoryQuery: ServerConfigDatabaseRepositoryQuery,
    private val serverConfigDatabaseRepositoryCommand: ServerConfigDatabaseRepositoryCommand,
    val userService: UserSessionService,
    val mppApiRepository: MppApi2,
    private val rxBilling: RxBilling
) : KoinComponent, MppService2 {

    /**
     * Without an API config this fails with NoConfigException.
     */
    private fun retrieveSubscriptions(sessionId: String, accountReference: String): Flowable<Subscriptions> =
        getSubscription()
            .flatMap(SubscriptionsConfigFunction(this, sessionId, accountReference))

    /**
     * Always wraps the result in Left and never in Right, unlike fetchEntitlements. A response
     * with no subscriptions list gives Left(emptyList()) rather than an empty stream.
     */
    fun getSubscriptionsAsDigitalAccess(
        sessionId: String,
        accountReference: String
    ): Flowable<Either<List<Subscription>, List<Entitlement>>> =
        retrieveSubscriptions(sessionId, accountReference)
            .map<Either<List<Subscription>, List<Entitlement>>> { Either.left(it.subscriptions.getOrElse { emptyList() }) }

    // Emits the stored server config first, then the remote one, which is saved on arrival.
    private fun fetchAndSaveServerConfig(): Flowable<ServerConfigResponse> {
        // concatWith subscribes to the remote request only after the cached Flowable completes. If
        // the cache never completes, no remote fetch happens. If the cache errors, the remote
        // fetch is skipped and the error ends the stream.
        return serverConfigDatabaseRepositoryQuery
            .getCachedServerConfig()
            .concatWith(
                serverConfigApiRepository.getServerConfig().doOnNext { data ->
                    serverConfigDatabaseRepositoryCommand.cacheServerConfig(data)
                }
            )
    }

    /**
     * distinctUntilChanged compares by equals. If the cached and remote configs map to the same
     * Option, only one value is emitted and downstream flatMaps run once. Cached Some(A) then
     * remote Some(B) emits twice, and flatMap keeps both inner flows running.
     */
    override fun getSubscription(): Flowable<Option<MppApiConfig2>> =
        fetchAndSaveServerConfig()
            .map { response ->
                response.transformToMppDomain()
            }
            .distinctUntilChanged()

    /**
     * Steps run in order: authenticate, fetch the account with the returned session, then attach
     * digital access and store the session. If the config emits twice with different values, a
     * second sign-in round runs.
     */
    override fun login(email: String, password: String): Flowable<User> {
        return getSubscription()
            .flatMap(AuthenticateOnConfigMapper(this, email, password))
    }

    /**
     * Emits only the first element of the query result. An empty result makes first() throw
     * NoSuchElementException, which reaches subscribers as an error from map.
     */
    override fun getMppInfo(): Flowable<GooglePurchase> {
        return rxBilling
            .querySubscriptionSkuDetails()
            .toFlowable()
            .map { it.first().toGooglePurchase() }
    }

    // Falls back to the account's subscriptions when the entitlements cannot be retrieved.
    private fun retrieveDigitalAccess(
        sessionId: String,
        accountReference: String
    ): Flowable<Either<List<Subscription>, List<Entitlement>>> =
        getSubscription()
            .flatMap(DigitalAccessConfigFunction(this, sessionId, accountReference))

    /**
     * Gives None when the config has no subscriptions section or that section has no mppApiConfig.
     * Otherwise MppApiConfigTransform maps the value.
     */
    private fun ServerConfigResponse.transformToMppDomain(): Option<MppApiConfig2> =
        subscriptions?.mppApiConfig.toOption().map(MppApiConfigTransform)

    /**
     * A missing subscriptions list becomes Subscriptions(None), while an empty list becomes
     * Some(emptyList()). getSubscriptionsAsDigitalAccess flattens both to an empty list.
     */
    fun RetrieveSubscriptionsResponse.toRetrievedSubscriptions(): Subscriptions {
        val listOfSubscriptionDetail = subscriptionsResponse?.map { it.toSubscriptionDetail() }
        return Subscriptions(listOfSubscriptionDetail.toOption())
    }

    private fun SubscriptionResponse.toSubscriptionDetail(): Subscription {
        return Subscription(
            accountSubscriptionInfo = accountSubscriptionInfoResponse?.toAccountSubscriptionInfo().toOption(),
            defaultSubscriptionInfo = defaultSubscriptionInfoResponse?.toDefaultSubscriptionInfo().toOption()
        )
    }

    /**
     * Each nullable field becomes None when absent. A missing recurringPaymentInfo is not
     * converted at all.
     */
    private fun AccountSubscriptionInfoResponse.toAccountSubscriptionInfo(): AccountSubscriptionInfo {
        return AccountSubscriptionInfo(
            expiryDate = expiryDate.toOption(),
            firstNonDiscountedBillingPointUtc = firstNonDiscountedBillingPointUtc.toOption(),
            lastDiscountedBillingPointUtc = lastDiscountedBillingPointUtc.toOption(),
            recurringPaymentInfo = recurringPaymentInfo?.toRecurringPaymentInfo().toOption(),
            paymentMethod = paymentMethod.toOption()
        )
    }

    /**
     * Missing status info becomes Other("") and a missing next payment date becomes "", so this
     * result never holds null for these fields.
     */
    private fun RecurringPaymentInfoResponse.toRecurringPaymentInfo(): RecurringPaymentInfo {
        return RecurringPaymentInfo(
            statusInfo = statusInfo?.let { status -> status.toPaymentStatus() } ?: Other(""),
            nextPaymentDate = nextPaymentDate ?: ""
        )
    }

    /**
     * Status ids 2 and 8 map to Active, 3 to Expired, and every other id to Other. A null
     * description becomes "", so id 8 with no description gives Active("").
     */
    private fun StatusInfoResponse.toPaymentStatus(): StatusInfo {
        val statusId = statusId
        val statusInfo = statusDescription ?: ""
        return when (statusId) {
            2, 8 -> Active(statusInfo)
            3 -> Expired(statusInfo)
            else -> Other(statusInfo)
        }
    }

    private fun DefaultSubscriptionInfoResponse.toDefaultSubscriptionInfo(): DefaultSubscriptionInfo {
        return DefaultSubscriptionInfo(
            subscriptionId = subscriptionId.toOption(),
            subscriptionStatus = subscriptionStatus.toOption(),
            subscriptionTitle = subscriptionTitle.toOption(),
            subscriptionGroup = subscriptionGroup.toOption(),
            licenseLevel = licenseLevel.toOption()
        )
    }

    /**
     * sessionToken and accountReference are copied as they are, with no Option wrapping. The name
     * and email fields become None when absent.
     */
    fun RetrieveAccountResponse.toUser(): User {
        return User(
            sessionId = sessionToken,
            firstName = firstName.toOption(),
            lastName = lastName.toOption(),
            emailAddress = email.toOption(),
            accountReference = accountReference
        )
    }

    /**
     * allowAccess is copied as is. The location goes through toMeteringLocation, and missing meter
     * counts or status code become None.
     */
    fun MeteringResponse.toMeteringResult(): Metering {
        return Metering(
            allowAccess = allowAccess,
            location = toMeteringLocation(location),
            meterCounts = meterCounts?.toMeterCounts().toOption(),
            statusCode = statusCode.toOption()
            )
    }

    private fun MeterCountsResponse.toMeterCounts() = MeterCounts(
        accessMeter = accessMeter.toOption()
    )

    /**
     * A null or empty body gives None without parsing. Otherwise Moshi parses the body, a JSON
     * literal null also yields None, and malformed JSON makes fromJson throw.
     */
    fun TriggerForgottenPasswordResponse.toForgottenPasswordResult(): TriggerForgottenPassword {
        val code = code.toOption()
        val body = body?.let {
            if (it.isEmpty()) Option.empty()
            else JsonUtil.moshiProvider().adapter(TriggerForgottenPasswordResult::class.java)
                .fromJson(body ?: "").toOption()
        } ?: Option.empty<TriggerForgottenPasswordResult>()
        return TriggerForgottenPassword(code, body)
    }

    /**
     * The copied user is always wrapped in Some, so this stream never emits None. It emits once
     * for each digital-access result.
     */
    fun retrieveDigitalAccessForUser(user: User): Flowable<Option<User>> =
        retrieveDigitalAccess(user.sessionId, user.accountReference)
            .map { digitalAccess -> user.copy(digitalAccess = digitalAccess).toOption() }

    /**
     * Absent token id, origin and version are passed as null, an absent account URL as an empty
     * string.
     */
    fun retrieveAccountFlowable(
        b1: MppApiConfig2,
        response: AuthenticateResponse
    ): Flowable<RetrieveAccountResponse> = mppApiRepository
        .retrieveAccount(
            b1.tokenId.orNull(),
            response.sessionToken,
            b1.origin.orNull(),
            b1.version.orNull(),
            b1.mppEndpointUrls.account.getOrElse { "" },
            response.resourceReference
        )

    /**
     * This account lookup uses the legacy version and a numeric id, unlike the lookup that uses
     * the version and the authenticate response's resource reference.
     */
    override fun retrieveAccount(
        config: MppApiConfig2,
        token: String,
        timestamp: Long
    ): Flowable<RetrieveAccountResponseOld> {
        return mppApiRepository.retrieveAccountOld(
            config.tokenId.orNull(),
            token,
            config.origin.orNull(),
            config.legacyVersion.orNull(),
            config.mppEndpointUrls.account.getOrElse { "" },
            timestamp
        )
    }

    /**
     * The two strings go to the repository unchanged, after the config values and in that order.
     * Missing token id, origin and version become null, and a missing account URL becomes "".
     */
    fun authenticateFlowable(b1: MppApiConfig2, s: String, s1: String): Flowable<AuthenticateResponse> =
        mppApiRepository
            .authenticate(
                b1.tokenId.orNull(),
                b1.origin.orNull(),
                b1.version.orNull(),
                b1.mppEndpointUrls.account.getOrElse { "" },
                s,
                s1
            )

    /**
     * Each config emission subscribes to observeUser again. After two distinct configs, both user
     * subscriptions stay active, so one user change sends two metering requests.
     */
    override fun getMetering(
        section: String?,
        type: String?,
        requestUri: String,
        keywords: List<String>?
    ): Flowable<Metering> {
        // Every user emission is paired with the current config, so each one triggers a metering
        // request.
        return getSubscription()
            .flatMap { mppApiConfigOpt ->
                userService.observeUser().map { userOpt -> Pair(userOpt, mppApiConfigOpt) }
            }
            .flatMap(MeteringMapper(this, section, type, requestUri, keywords))
    }

    /**
     * Runs once per distinct config emission, passing the email to
     * ForgottenPasswordConfigFunction. The result is a TriggerForgottenPassword.
     */
    override fun fetchOffer(email: String): Flowable<TriggerForgottenPassword> {
        return getSubscription()
            .flatMap(ForgottenPasswordConfigFunction(this, email))
    }

    /**
     * Unlike getSubscriptionsAsDigitalAccess, this can emit Right with entitlements or Left with
     * the subscription fallback.
     */
    override fun fetchEntitlements(
        sessionId: String,
        accountReference: String
    ): Flowable<Either<List<Subscription>, List<Entitlement>>> =
        retrieveDigitalAccess(sessionId, accountReference)

    /**
     * The user and purchase are passed to ValidateGooglePurchaseMapper for each distinct config.
     * The result is a NativeBilling, whose session token may be None.
     */
    override fun linkAccount(user: User, purchase: GooglePurchase): Flowable<NativeBilling> {
        return getSubscription()
            .flatMap(ValidateGooglePurchaseMapper(this, user, purchase))
    }

    /**
     * Keeps the list length and order. Each null field becomes "", so an entitlement with no end
     * date has endDate "".
     */
    fun RetrieveEntitlementsResponse.toEntitlements(): List<Entitlement> =
        entitlementsResponse.map { entitlementResponse ->
            Entitlement(
                name = entitlementResponse.name ?: "",
                identifier = entitlementResponse.identifier ?: "",
                startDate = entitlementResponse.startDate ?: "",
                endDate = entitlementResponse.endDate ?: ""
            )
        }

    fun NativeBillingResponse.toNativeBilling(): NativeBilling = NativeBilling(
        sessionToken = sessionToken.toOption()
    )

    /**
     * The access token is built from the user's session, or from an empty string when signed out,
     * together with this device's id. Anonymous requests therefore differ only by device. The
     * request URI is encoded before sending.
     */
    fun Pair<Option<User>, Option<MppApiConfig2>>.buildMeteringRequest(
        section: String?,
        type: String?,
        requestUri: String,
        keywords: List<String>?
    ) = MeteringRequest(
        "mobile",
        section,
        type,
        second.flatMap { it.tokenId }.getOrElse { "" },
        URLEncoder.encode(requestUri, "UTF-8"),
        buildAccessToken(first.map { it.sessionId }.getOrElse { "" }, AndroidCommons.getDeviceId(appContext)),
        keywords
    )

    /**
     * Only the first SKU is kept and any others are dropped. A purchase with no SKUs gets None
     * there.
     */
    private fun Purchase.toGooglePurchase() = GooglePurchase(
        orderId.toOption(),
        packageName.toOption(),
        skus.firstOrNull().toOption(),
        purchaseTime.toOption(),
        purchaseToken.toOption(),
        isAutoRenewing.toOption()
    )

    /**
     * Only a retrofit HttpException cause has its error body parsed for a location. Any other
     * cause, or a response with no error body, gives None.
     */
    fun ApiException.HttpException.toLocationFromHttpException(): Option<Location> {
        return if (cause is HttpException)
            cause.response()?.errorBody().parseLocation()
        else Option.empty()
    }

    /**
     * OkHttp lets a body's string() be read once, so this consumes the error body. A null body
     * gives None without parsing.
     */
    private fun ResponseBody?.parseLocation(): Option<Location> =
        this.toOption()
            .map { it.string() }
            .flatMap { rawErrorBody ->
                val response = JsonUtil.moshiProvider()
                    .adapter(MeteringResponse::class.java)
                    .fromJson(rawErrorBody)

                // A body that parses to JSON null, or has no location, reaches toMeteringLocation
                // as null and gives None.
                toMeteringLocation(response?.location)
            }

    /**
     * StopLocation maps to Location.Unknown and SubscriberOnlyLocation to Location.Unavailable. A
     * null location becomes None through toOption.
     */
    private fun toMeteringLocation(location: LocationResponse?): Option<Location> =
        when (location) {
            LocationResponse.StopLocation -> Location.Unknown
            LocationResponse.SubscriberOnlyLocation -> Location.Unavailable
            null -> null
        }.toOption()

}
