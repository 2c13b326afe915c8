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
import com.elnoro.phoenix.ema.util.common.StringUtils
import com.elnoro.phoenix.ema.util.json.JsonUtil

import io.reactivex.Flowable

import org.koin.core.KoinComponent

import retrofit2.HttpException

import okhttp3.ResponseBody

class MppService(
    private val context: Context,
    private val serverConfigApiRepository: ServerConfigRepository,
    private val serverConfigDatabaseRepositoryQuery: ServerConfigDatabaseRepositoryQuery,
    private val serverConfigDatabaseRepositoryCommand: ServerConfigDatabaseRepositoryCommand,
    private val userService: UserSessionService,
    private val mppApiRepository: MppApi2,
    private val rxBilling: g.b.a.a.b
) : KoinComponent, MppService2 {

    /**
     * Without an API config this completes empty instead of failing, and downstream maps never
     * run.
     */
    private fun retrieveSubscriptions(sessionId: String, accountReference: String): Flowable<Subscriptions> =
        getDomainConfig()
            .flatMap { mppApiConfigOpt ->
                mppApiConfigOpt.fold(
                    { Flowable.empty<Subscriptions>() },
                    { mppApiConfig ->
                        mppApiRepository.retrieveSubscriptions(mppApiConfig, sessionId, accountReference)
                            .map { it.toRetrievedSubscriptions() }
                    }
                )
            }

    /**
     * A missing subscriptions list becomes an empty Left rather than an error, so the fallback
     * path always yields a value when the call succeeds.
     */
    private fun getSubscriptionsAsDigitalAccess(
        sessionId: String,
        accountReference: String
    ): Flowable<Either<List<Subscription>, List<Entitlement>>> =
        retrieveSubscriptions(sessionId, accountReference)
            .map<Either<List<Subscription>, List<Entitlement>>> { Either.left(it.subscriptions.getOrElse { emptyList() }) }

    // Emits the stored server config first, then the remote one, which is saved on arrival.
    private fun fetchAndSaveServerConfig(): Flowable<ServerConfigResponse> {
        // concatWith subscribes to the remote fetch only after the stored config completes, so the
        // cached value always reaches callers first. If the database stream errors, the remote
        // fetch never runs. Each remote response is written to the database before it is emitted.
        return serverConfigDatabaseRepositoryQuery
            .getServerConfig()
            .concatWith(
                serverConfigApiRepository.fetchServerConfig().doOnNext { data ->
                    serverConfigDatabaseRepositoryCommand.save(data)
                }
            )
    }

    /**
     * Callers may see up to two configs: the stored one, then the remote one. distinctUntilChanged
     * drops the second when it equals the first, so work that callers flatMap onto the config is
     * not repeated for an unchanged config.
     */
    override fun getDomainConfig(): Flowable<Option<MppApiConfig2>> =
        fetchAndSaveServerConfig()
            .map { response ->
                response.transformToMppDomain()
            }
            .distinctUntilChanged()

    /**
     * Steps run in order: authenticate, fetch the account with the returned session, then attach
     * digital access. retrieveDigitalAccessForUser always wraps Some, so the getOrElse fallback to
     * the bare user only guards the type. If the config emits twice with different values, a
     * second sign-in round runs.
     */
    override fun authenticateWithEmailAndPassword(email: String, password: String): Flowable<User> {
        return getDomainConfig()
            .flatMap { mppApiConfigOpt ->
                mppApiConfigOpt.fold(
                    { Flowable.empty<User>() },
                    { mppApiConfig ->
                        authenticateFlowable(mppApiConfig, email, password)
                            .flatMap { retrieveAccountFlowable(mppApiConfig, it) }
                            .map { it.toUser() }
                            .flatMap { user -> retrieveDigitalAccessForUser(user).map { it.getOrElse { user } } }
                    }
                )
            }
    }

    override fun getMppInfo(): Flowable<GooglePurchase> {
        return rxBilling
            .b()
            .d()
            .map { it.first().toGooglePurchase() }
    }

    // Falls back to the account's subscriptions when the entitlements cannot be retrieved.
    private fun retrieveDigitalAccess(
        sessionId: String,
        accountReference: String
    ): Flowable<Either<List<Subscription>, List<Entitlement>>> =
        getDomainConfig()
            .flatMap { mppApiConfigOpt ->
                mppApiConfigOpt.fold(
                    { Flowable.empty<Either<List<Subscription>, List<Entitlement>>>() },
                    { mppApiConfig ->
                        mppApiRepository.retrieveEntitlements(mppApiConfig, sessionId, accountReference)
                            .map<Either<List<Subscription>, List<Entitlement>>> { Either.right(it.toEntitlements()) }
                            .onErrorResumeNext(getSubscriptionsAsDigitalAccess(sessionId, accountReference))
                    }
                )
            }

    /**
     * A server config with no subscriptions section, or no API config within it, yields None.
     * Every API call then completes empty.
     */
    private fun ServerConfigResponse.transformToMppDomain(): Option<MppApiConfig2> =
        subscriptions?.mppApiConfig.toOption().map { it.toMppApiConfig() }

    private fun RetrieveSubscriptionsResponse.toRetrievedSubscriptions(): Subscriptions {
        val listOfSubscriptionDetail = subscriptionsResponse?.map { it.toSubscriptionDetail() }
        return Subscriptions(listOfSubscriptionDetail.toOption())
    }

    private fun SubscriptionResponse.toSubscriptionDetail(): Subscription {
        return Subscription(
            accountSubscriptionInfo = accountSubscriptionInfoResponse?.toAccountSubscriptionInfo().toOption(),
            defaultSubscriptionInfo = defaultSubscriptionInfoResponse?.toDefaultSubscriptionInfo().toOption()
        )
    }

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
     * A missing status becomes Other with an empty description, and a missing next payment date
     * becomes an empty string, so consumers never see nulls here.
     */
    private fun RecurringPaymentInfoResponse.toRecurringPaymentInfo(): RecurringPaymentInfo {
        return RecurringPaymentInfo(
            status = statusInfo?.let { status -> status.toPaymentStatus() } ?: Other(""),
            nextPaymentDate = nextPaymentDate ?: ""
        )
    }

    /**
     * Status ids 2 and 8 both map to Active and 3 maps to Expired. Any other id, including an
     * absent one, becomes Other. A missing description becomes an empty string.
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
            status = subscriptionStatus.toOption(),
            title = subscriptionTitle.toOption(),
            group = subscriptionGroup.toOption(),
            licenseLevel = licenseLevel.toOption()
        )
    }

    private fun RetrieveAccountResponse.toUser(): User {
        return User(
            sessionId = sessionToken,
            firstName = firstName.toOption(),
            lastName = lastName.toOption(),
            email = email.toOption(),
            accountReference = accountReference
        )
    }

    private fun MeteringResponse.toMeteringResult(): Metering {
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
     * A null or empty body gives an empty result without parsing. Otherwise the body is parsed as
     * JSON, and a null parse result also becomes empty.
     */
    private fun TriggerForgottenPasswordResponse.toForgottenPasswordResult(): TriggerForgottenPassword {
        val code = code.toOption()
        val body = body?.let {
            if (it.isEmpty()) Option.empty()
            else JsonUtil.moshiProvider().adapter(TriggerForgottenPasswordResult::class.java)
                .fromJson(body ?: "").toOption()
        } ?: Option.empty<TriggerForgottenPasswordResult>()
        return TriggerForgottenPassword(code, body)
    }

    private fun retrieveDigitalAccessForUser(user: User): Flowable<Option<User>> =
        retrieveDigitalAccess(user.sessionId, user.accountReference)
            .map { digitalAccess -> user.copy(digitalSubscription = digitalAccess).toOption() }

    /**
     * An absent version is sent as an empty string. Absent app id, origin and redirect are passed
     * as null.
     */
    private fun retrieveAccountFlowable(
        b1: MppApiConfig2,
        response: AuthenticateResponse
    ): Flowable<RetrieveAccountResponse> = mppApiRepository
        .retrieveAccount(
            b1.mppAppId.orNull(),
            response.sessionToken,
            b1.origin.orNull(),
            b1.redirectUrl.orNull(),
            b1.version.value.getOrElse { "" },
            response.resourceReference
        )

    /**
     * This account lookup uses legacyRedirectUrl and a numeric id, unlike the private lookup that
     * uses redirectUrl and the authenticate response's resource reference.
     */
    override fun retrieveAccountFlowable(
        mppApiConfig: MppApiConfig2,
        sessionToken: String,
        l: Long
    ): Flowable<RetrieveAccountResponseOld> {
        return mppApiRepository.retrieveAccountOld(
            mppApiConfig.mppAppId.orNull(),
            sessionToken,
            mppApiConfig.origin.orNull(),
            mppApiConfig.legacyRedirectUrl.orNull(),
            mppApiConfig.version.value.getOrElse { "" },
            l
        )
    }

    private fun authenticateFlowable(b1: MppApiConfig2, s: String, s1: String): Flowable<AuthenticateResponse> =
        mppApiRepository
            .authenticate(
                b1.mppAppId.orNull(),
                b1.origin.orNull(),
                b1.redirectUrl.orNull(),
                b1.version.value.getOrElse { "" },
                s,
                s1
            )

    override fun doMetering(
        s: String?,
        s1: String?,
        requestUri: String,
        list: List<String>?
    ): Flowable<Metering> {
        // Unlike the other calls, metering is still sent when the config is absent; the
        // subscriptions name then becomes an empty string. Every user emission is paired with the
        // current config, so each one triggers a metering request.
        return getDomainConfig()
            .flatMap { mppApiConfigOpt ->
                userService.getUser().map { userOpt -> Pair(userOpt, mppApiConfigOpt) }
            }
            .flatMap { pair ->
                mppApiRepository.doMetering(
                    pair.createMeteringRequest(
                        requestId = s,
                        requestTime = s1,
                        requestUri = requestUri,
                        keywords = list
                        )
                )
                    .map { it.toMeteringResult() }
            }
    }

    override fun triggerForgottenPassword(email: String): Flowable<TriggerForgottenPassword> {
        return getDomainConfig()
            .flatMap { mppApiConfigOpt ->
                mppApiConfigOpt.fold(
                    { Flowable.empty<TriggerForgottenPassword>() },
                    { mppApiConfig ->
                        mppApiRepository.triggerForgottenPassword(mppApiConfig, email)
                            .map { it.toForgottenPasswordResult() }
                    }
                )
            }
    }

    override fun fetchEntitlements(
        sessionId: String,
        accountReference: String
    ): Flowable<Either<List<Subscription>, List<Entitlement>>> =
        retrieveDigitalAccess(sessionId, accountReference)

    /**
     * The app's own package name is sent with the purchase so it can be validated for this
     * application.
     */
    override fun validateGooglePurchase(user: User, googlePurchase: GooglePurchase): Flowable<NativeBilling> {
        return getDomainConfig().flatMap { mppApiConfigOpt ->
            mppApiConfigOpt.fold(
                { Flowable.empty<NativeBilling>() },
                { mppApiConfig ->
                    mppApiRepository.validateGooglePurchase(mppApiConfig, user, googlePurchase, context.packageName)
                        .map { it.toNativeBillingResult() }
                }
            )
        }
    }

    /**
     * Missing entitlement fields become empty strings so each entitlement always has all four
     * values.
     */
    private fun RetrieveEntitlementsResponse.toEntitlements(): List<Entitlement> =
        entitlementsResponse.map { entitlementResponse ->
            Entitlement(
                name = entitlementResponse.name ?: "",
                identifier = entitlementResponse.identifier ?: "",
                startDate = entitlementResponse.startDate ?: "",
                endDate = entitlementResponse.endDate ?: ""
            )
        }

    private fun NativeBillingResponse.toNativeBillingResult(): NativeBilling = NativeBilling(
        nativeBillingSessionToken = sessionToken.toOption()
    )

    /**
     * The access token is built from the account reference, or from an empty string when signed
     * out, together with this device's id. Anonymous requests therefore differ only by device. The
     * request URI is encoded before sending.
     */
    private fun Pair<Option<User>, Option<MppApiConfig2>>.createMeteringRequest(
        requestId: String?,
        requestTime: String?,
        requestUri: String,
        keywords: List<String>?
    ) = MeteringRequest(
        "mobile",
        requestId,
        requestTime,
        second.flatMap { it.subscriptionsName }.getOrElse { "" },
        StringUtils.encode(requestUri),
        StringUtils.buildAccessToken(first.map { it.accountReference }.getOrElse { "" }, AndroidCommons.getDeviceId(context)),
        keywords
    )

    private fun Purchase.toGooglePurchase() = GooglePurchase(
        a().toOption(),
        c().toOption(),
        g().toOption(),
        d().toOption(),
        e().toOption(),
        h().toOption()
    )

    /**
     * Only a retrofit HttpException cause carries a server error body. Any other cause yields no
     * location.
     */
    private fun ApiException.HttpException.toLocationFromHttpException(): Option<Location> {
        return if (cause is HttpException)
            (cause as HttpException).response()?.errorBody().parseLocation()
        else Option.empty()
    }

    /**
     * The error body is read as a string once here. It is then parsed as a metering response only
     * to extract its location field.
     */
    private fun ResponseBody?.parseLocation(): Option<Location> =
        this.toOption()
            .map { it.string() }
            .flatMap { rawErrorBody ->
                val response = JsonUtil.moshiProvider()
                    .adapter(MeteringResponse::class.java)
                    .fromJson(rawErrorBody)

                toMeteringLocation(response?.location)
            }

    /**
     * This when covers every LocationResponse value plus null, so adding a new value will stop it
     * compiling until that value is mapped. Null maps to None.
     */
    private fun toMeteringLocation(location: LocationResponse?): Option<Location> =
        when (location) {
            LocationResponse.Login -> Location.Login
            LocationResponse.Subscribe -> Location.Subscribe
            null -> null
        }.toOption()

}
