package com.elnoro.phoenix.ema.services.api

import arrow.core.Try
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.util.io.ResourceUtils
import io.reactivex.Single
import retrofit2.Retrofit
import java.io.InputStream

/**
 * Factory helpers that hand out Retrofit clients lazily, so building happens on the subscriber's
 * thread and at subscribe time.
 */
object RetrofitUtils {

     /**
      * Reads in the raw cert
      */
     val certificateLoader: () -> Try<InputStream> = {
          ResourceUtils.openRawResource2(
               context = PhoenixApplication.appContext,
               fileName = "mobilecert",
               defType = ResourceUtils.DefType.RAW)
     }

     /**
      * The client name is the lowercased prefix joined to "-android".
      */
     val clientName: String = "${"dolphinsfootball".toLowerCase()}-android"

     /**
      * Builds a retrofit client without a certificate, deferred until the Single is subscribed
      * @param url
      * @return Single<Try<Retrofit>>
      */
     fun getRetrofit(url: String): Single<Try<Retrofit>>{
          // Defer makes the builder run again on every subscription, so each subscriber gets its
          // own Try result, including a failed one.
          return Single.defer {
               Single.just(RetrofitBuilder.retrofitClient(url))
          }
     }

     /**
      * Builds a retrofit client using the certificate input stream, deferred until the Single is subscribed
      * @param url
      * @return Single<Try<Retrofit>>
      */
     fun createCertifiedRetrofitClient(url: String): Single<Try<Retrofit>>{
          // The certificate loader is passed as a function, so the raw resource is opened only
          // when the builder calls it, after subscription.
          return Single.defer {
               Single.just(
                    RetrofitBuilder.retrofitClientSSL(
                         certificateLoader,
                         url)
               )
          }
     }
}
