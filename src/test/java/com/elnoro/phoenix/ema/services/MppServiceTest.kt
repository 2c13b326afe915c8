/*
 * Checks how MppService turns HTTP failures from the MPP API into results. Every MppApi2 method is
 * replaced by a dynamic proxy that answers from a function of the called method's name. Each test
 * builds a fresh service through service(), which takes its remaining dependencies from the
 * running Koin context. The result is subscribed on the io scheduler and awaited, so each
 * assertion sees the final event. Koin is stopped after each test.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.Some
import com.elnoro.phoenix.ema.domain.mpp.Location
import com.elnoro.phoenix.ema.domain.mpp.Metering
import com.elnoro.phoenix.ema.exception.api.ApiException
import com.elnoro.phoenix.ema.exception.mpp.MppException
import com.elnoro.phoenix.ema.repository.config.ServerConfigDatabaseRepositoryCommand
import com.elnoro.phoenix.ema.repository.config.ServerConfigRepository
import com.elnoro.phoenix.ema.repository.mpp.MppApi2
import com.elnoro.phoenix.ema.services.api.config.model.response.ServerConfigResponse
import com.elnoro.phoenix.ema.services.api.config.model.response.subscriptions.MppApiConfig
import com.elnoro.phoenix.ema.services.api.config.model.response.subscriptions.MppEndpointUrls
import com.elnoro.phoenix.ema.services.api.config.model.response.subscriptions.SubscriptionsConfig
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.ResponseBody
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException
import retrofit2.Response
import java.lang.reflect.Proxy

/**
 * MPP error rules: a 400 on sign-in means wrong credentials, a 302 on metering a stop location.
 */
@RunWith(RobolectricTestRunner::class)
class MppServiceTest {

    /**
     * MPP settings the service is built with. Only the subscriptions part is filled in.
     */
    private val config = ServerConfigResponse(subscriptions = SubscriptionsConfig(mppApiConfig = MppApiConfig(
        tokenId = "token", origin = "origin", version = "1",
        mppEndpointUrls = MppEndpointUrls("http://localhost/account/", "http://localhost/metering/"))))

    /**
     * Stops the Koin context the application started, so the next test gets a new one.
     */
    @After
    fun tearDown() = stopKoin()

    /**
     * answer receives the name of whichever MppApi2 method the service calls, with its arguments
     * ignored, and returns that call's Flowable. One lambda therefore fails every endpoint the
     * same way.
     */
    private fun service(answer: (String) -> Flowable<*>): MppService {
        val koin = KoinContextHandler.get()
        val api = Proxy.newProxyInstance(MppApi2::class.java.classLoader, arrayOf(MppApi2::class.java)) { _, method, _ ->
            answer(method.name)
        } as MppApi2
        val configRepository = object : ServerConfigRepository {
            override fun getServerConfig() = Flowable.just(config)
        }
        // The cached config is read first, so it holds the same MPP settings.
        Completable.fromAction { koin.get<ServerConfigDatabaseRepositoryCommand>().cacheServerConfig(config) }
            .subscribeOn(Schedulers.io())
            .blockingAwait()
        // The four koin.get() arguments are resolved by type from the running context. The proxy
        // and the config repository are the only parts the test controls.
        return MppService(RuntimeEnvironment.getApplication(), configRepository, koin.get(), koin.get(), koin.get(), api, koin.get())
    }

    /**
     * Wraps a Retrofit HttpException in the app's ApiException.HttpException. code is both the
     * string the service reads and, through toInt(), the status of the built OkHttp response, so
     * "400" gives status 400. body becomes the JSON error body and is empty by default.
     */
    private fun httpError(code: String, body: String = "") = Flowable.error<Any>(ApiException.HttpException(code = code,
        throwable = HttpException(Response.error<Any>(ResponseBody.create(MediaType.get("application/json"), body),
            okhttp3.Response.Builder().code(code.toInt()).message("error").protocol(Protocol.HTTP_1_1)
                .request(Request.Builder().url("http://localhost/").build()).build()))))

    @Test
    fun signInMapsBadRequestToWrongCredentialsAndPassesOtherErrorsOn() {
        // A 400 must come out as the credentials exception, not the raw ApiException. await blocks
        // until the subscription on the io thread ends.
        service { httpError("400") }.login("reader@example.com", "wrong").subscribeOn(Schedulers.io())
            .test().await().assertError(MppException.AuthenticateWithEmailAndPasswordException::class.java)
        // Any other status, here 500, must reach the subscriber unchanged, keeping the same code
        // string.
        service { httpError("500") }.login("reader@example.com", "secret").subscribeOn(Schedulers.io())
            .test().await().assertError { it is ApiException.HttpException && it.code == "500" }
    }

    @Test
    fun meteringRedirectDeniesAccessWithTheStopLocation() {
        // The 302 carries a Location entry in its JSON body. The expected Metering holds false for
        // access and Some(Location.Unknown) as its location.
        service { httpError("302", """{"Location":"type=stop;count=5"}""") }
            .getMetering("Sports", "story", "https://www.example.com/story", listOf("matclosd"))
            .subscribeOn(Schedulers.io())
            .test().await()
            .assertValue(Metering(false, Some(Location.Unknown)))
    }
}
