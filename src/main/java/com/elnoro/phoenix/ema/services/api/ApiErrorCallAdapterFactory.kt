/*
 * Wraps Retrofit's RxJava 2 call adapters so that any error from a request's Observable reaches
 * subscribers as an ApiException subtype. For each service method, get asks the RxJava factory for
 * its adapter and wraps it in ErrorMappingCallAdapter. That adapter keeps the delegate's response
 * type, and in adapt it replaces the stream's error with the mapped exception. The constructor is
 * private, so instances come from create.
 */
package com.elnoro.phoenix.ema.services.api

import com.elnoro.phoenix.ema.exception.api.ApiException
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.lang.reflect.Type
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Allows us to use rx errors for our requests
 *
 * This is a dynamic factory that will perform some mapping on errors wrapped with RxJava.
 */
class ApiErrorCallAdapterFactory private constructor(): CallAdapter.Factory() {

    /**
     * Built once per factory and shared by every adapter that this factory returns.
     */
    private val rxAdapterFactory = RxJava2CallAdapterFactory.create()

    /**
     * The result is cast to CallAdapter<Any, Any>, and adapt later casts the delegate's output to
     * Observable, so service methods must return an Observable type.
     */
    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<Any, Any> {
        //pass the request to rxadapter factory.
        return ErrorMappingCallAdapter(retrofit, rxAdapterFactory.get(returnType, annotations, retrofit) as CallAdapter<Any, Any>)
    }


    private class ErrorMappingCallAdapter internal constructor(retrofit: Retrofit,
                                                               private val delegate: CallAdapter<Any, Any>): CallAdapter<Any, Any>{

        override fun responseType(): Type {
            return delegate.responseType()
        }

        /**
         * Only errors are changed; emitted values pass through as they are, and the new error
         * keeps the original throwable inside it.
         */
        override fun adapt(call: Call<Any>): Observable<*> {
            //Transform RxJava error to ApiException
            return (delegate.adapt(call) as Observable<*>).onErrorResumeNext(Function<Throwable, ObservableSource<Nothing>> { throwable -> Observable.error(toApiException(throwable)) })
        }

        private fun toApiException(e: Throwable): ApiException {
            // Timeouts and unknown-host failures each get their own type; every other non-HTTP
            // throwable becomes UnexpectedException.
            when (e) {
                is HttpException -> {
                    // The code is the HTTP status as text, so a 404 gives "404"; if response() is
                    // null, the safe call makes code the string "null".
                    return ApiException.HttpException(
                            message = e.message,
                            code = e.response()?.code().toString(),
                            throwable = e)
                }
                is SocketTimeoutException -> return ApiException.TimeOutException(throwable = e)

                is UnknownHostException -> return ApiException.NoNetworkConnectionException(throwable = e)

                else -> return ApiException.UnexpectedException(throwable = e)
            }
        }
    }

    companion object {

        /**
         * This is the only way to get an instance, because the constructor is private.
         */
        fun create(): CallAdapter.Factory {
            return ApiErrorCallAdapterFactory()
        }
    }
}
