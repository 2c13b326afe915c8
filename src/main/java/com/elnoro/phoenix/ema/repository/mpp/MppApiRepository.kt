/*
 * Implements MppApi2 by building a Retrofit client for the given base URL on every call and
 * exposing the matching MppApi endpoint as a Flowable. Each method subscribes to
 * RetrofitUtils.getRetrofit(url) through flatMapPublisher and receives either a Retrofit instance
 * or a failure. On success it creates the MppApi service and calls the endpoint; on failure it
 * returns an error Flowable instead. No state is kept between calls. Subscription and entitlement
 * lookups turn HTTP status codes into typed exceptions, while the forgotten-password call returns
 * its status code as data.
 */
package com.elnoro.phoenix.ema.repository.mpp

import arrow.core.getOrElse

import com.elnoro.phoenix.ema.exception.api.ApiException
import com.elnoro.phoenix.ema.exception.mpp.MppException
import com.elnoro.phoenix.ema.rx.RxSchedulers
import com.elnoro.phoenix.ema.services.api.RetrofitUtils
import com.elnoro.phoenix.ema.services.api.mpp.MppApi
import com.elnoro.phoenix.ema.services.api.mpp.model.request.MeteringRequest
import com.elnoro.phoenix.ema.services.api.mpp.model.request.NativeBillingRequest
import com.elnoro.phoenix.ema.services.api.mpp.model.request.TriggerForgottenPasswordRequest
import com.elnoro.phoenix.ema.services.api.mpp.model.request.UserCredentials
import com.elnoro.phoenix.ema.services.api.mpp.model.response.AuthenticateResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.MeteringResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.NativeBillingResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.RetrieveAccountResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.RetrieveAccountResponseOld
import com.elnoro.phoenix.ema.services.api.mpp.model.response.RetrieveEntitlementsResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.RetrieveSubscriptionsResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.TriggerForgottenPasswordResponse

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable

import java.net.HttpURLConnection.HTTP_FORBIDDEN
import java.net.HttpURLConnection.HTTP_NO_CONTENT
import java.net.HttpURLConnection.HTTP_OK

import org.koin.core.KoinComponent

class MppApiRepository : MppApi2, KoinComponent {

    override fun authenticate(
        tokenId: String?,
        origin: String?,
        version: String?,
        url: String,
        email: String,
        password: String
    ): Flowable<AuthenticateResponse> {
        // The client lookup is deferred, so a new Retrofit and service are resolved for each
        // subscription, not once when the method is called.
        return RetrofitUtils.getRetrofit(url).flatMapPublisher {
            // MISSING applies no backpressure handling, so a downstream that cannot keep up gets
            // an error rather than buffered or dropped items. The failure branch passes the
            // original error on unchanged.
            it.map { client -> client.create(MppApi::class.java)
                .authenticateWithEmailAndPassword(tokenId, origin, version, UserCredentials(email,
                    password)).toFlowable(BackpressureStrategy.MISSING)
            }.getOrElse { error -> Flowable.error(error) }
        }
    }

    override fun retrieveSubscriptions(
        tokenId: String?,
        sessionId: String,
        origin: String?,
        version: String?,
        url: String,
        accountReference: String
    ): Flowable<RetrieveSubscriptionsResponse> {
        // The endpoint returns the raw Retrofit response, so the status code is checked here
        // instead of being left to a Retrofit error.
        return RetrofitUtils.getRetrofit(url).flatMapPublisher {
            it.map { client -> client.create(MppApi::class.java)
                .retrieveAccountSubscriptions(tokenId, origin, version, sessionId, accountReference)
                .map { response ->
                    when (response.code()) {
                        // Only an exact 200 returns the body; any other 2xx status, such as 201,
                        // falls through to the generic HttpException.
                        HTTP_OK -> response.body()
                        // A 204 means the account has no subscriptions, so callers get a dedicated
                        // exception they can tell apart from a transport failure.
                        HTTP_NO_CONTENT -> throw MppException.NoSubscriptionsForUserException()
                        // An exception thrown inside map reaches subscribers as onError, so every
                        // non-200 status ends the stream with an error.
                        HTTP_FORBIDDEN -> throw MppException.ForbiddenAccessException()
                        else -> throw ApiException.HttpException(
                            response.message(), code = response.code().toString(),
                            throwable = RuntimeException()
                        )
                    }
                }
                .toFlowable(BackpressureStrategy.MISSING) }
                .getOrElse { error -> Flowable.error(error) }
        }
    }

    override fun retrieveEntitlements(
        tokenId: String?,
        sessionId: String,
        origin: String?,
        version: String?,
        url: String,
        accountReference: String
    ): Flowable<RetrieveEntitlementsResponse> {
        return RetrofitUtils.getRetrofit(url).flatMapPublisher {
            // Follows the same status handling as retrieveSubscriptions, but a 204 raises
            // NoEntitlementsForUserException.
            it.map { client -> client.create(MppApi::class.java)
                .retrieveAccountEntitlements(tokenId, origin, version, sessionId, accountReference)
                .map { response ->
                    when (response.code()) {
                        HTTP_OK -> response.body()
                        HTTP_NO_CONTENT -> throw MppException.NoEntitlementsForUserException()
                        // For example, a 500 becomes an HttpException with the response message
                        // and code "500".
                        HTTP_FORBIDDEN -> throw MppException.ForbiddenAccessException()
                        else -> throw ApiException.HttpException(
                            response.message(),
                            code = response.code().toString(),
                            throwable = RuntimeException()
                        )
                    }
                }
                .toFlowable(BackpressureStrategy.MISSING) }
                .getOrElse { error -> Flowable.error(error) }
        }
    }

    override fun retrieveAccount(
        tokenId: String?,
        sessionId: String?,
        origin: String?,
        version: String?,
        url: String,
        accountReference: String?
    ): Flowable<RetrieveAccountResponse> {
        // The endpoint result is passed through as is; any HTTP failure handling comes from the
        // MppApi call, not from this class.
        return RetrofitUtils.getRetrofit(url).flatMapPublisher {
            it.map { client -> client.create(MppApi::class.java)
                .retrieveAccount(tokenId, origin, version, sessionId, accountReference)
                .toFlowable(BackpressureStrategy.MISSING)
            }.getOrElse { error -> Flowable.error(error) }
        }
    }

    override fun retrieveAccountOld(
        tokenId: String?,
        sessionId: String?,
        origin: String?,
        version: String?,
        url: String,
        accountId: Long?
    ): Flowable<RetrieveAccountResponseOld> {
        // This calls the older account endpoint, which takes the numeric account id in place of
        // the reference and returns the older response model.
        return RetrofitUtils.getRetrofit(url).flatMapPublisher {
            // Calls the MppApi retrieveAccount overload that takes a Long, so Kotlin overload
            // resolution picks the older endpoint from the type of accountId.
            it.map { client -> client.create(MppApi::class.java)
                .retrieveAccount(tokenId, origin, version, sessionId, accountId)
                .toFlowable(BackpressureStrategy.MISSING) }
                .getOrElse { error -> Flowable.error(error) }
        }
    }

    override fun metering(url: String, meteringRequest: MeteringRequest): Flowable<MeteringResponse> {
        // The metering request needs no token, origin, version or session headers and is sent only
        // with the prepared body.
        return RetrofitUtils.getRetrofit(url).flatMapPublisher {
            it.map { client -> client.create(MppApi::class.java)
                .doMetering(meteringRequest)
                .toFlowable(BackpressureStrategy.MISSING) }
                .getOrElse { error -> Flowable.error(error) }
        }
    }

    override fun triggerForgottenPassword(
        url: String,
        tokenId: String?,
        origin: String?,
        version: String?,
        triggerForgottenPasswordRequest: TriggerForgottenPasswordRequest
    ): Flowable<TriggerForgottenPasswordResponse> {
        // Unlike the earlier methods, a client lookup failure here is replaced by
        // NoConfigException, so the original cause is not passed on.
        return RetrofitUtils.getRetrofit(url).flatMapPublisher {
            // The network call is moved onto the IO scheduler. Every status code, including
            // errors, becomes a TriggerForgottenPasswordResponse instead of an onError, so callers
            // must check the code themselves. The error body is read once with string(), and a
            // missing error body falls back to an empty message.
            it.map { client -> client.create(MppApi::class.java)
                .triggerForgottenPassword(tokenId, origin, version, triggerForgottenPasswordRequest)
                .toFlowable(BackpressureStrategy.MISSING)
                .subscribeOn(RxSchedulers.io())
                .map { response -> TriggerForgottenPasswordResponse(response.code(),
                    response.errorBody()?.string() ?: "") } }
                .getOrElse { Flowable.error(MppException.NoConfigException()) }
        }
    }

    override fun validateGooglePurchase(
        url: String,
        accountReference: String,
        tokenId: String?,
        origin: String?,
        version: String?,
        sessionId: String,
        request: NativeBillingRequest
    ): Flowable<NativeBillingResponse> {
        // Needs the session id and account reference as well as the purchase details in the
        // request, and sends them to the endpoint in that order.
        return RetrofitUtils.getRetrofit(url).flatMapPublisher {
            it.map { client -> client.create(MppApi::class.java)
                .validateGooglePurchase(tokenId, origin, version,
                    sessionId, accountReference, request)
                .toFlowable(BackpressureStrategy.MISSING)
            }.getOrElse {
                // Like triggerForgottenPassword, any client lookup failure is reported as
                // NoConfigException. Errors from the endpoint itself still reach subscribers
                // unchanged.
                Flowable.error(MppException.NoConfigException())
            }
        }
    }
}
