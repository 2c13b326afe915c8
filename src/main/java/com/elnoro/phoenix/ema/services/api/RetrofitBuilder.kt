/*
 * Builds Retrofit clients over OkHttp, either with the platform's default TLS setup or with a
 * client certificate loaded from a PKCS12 stream. The stream supplier flows through createKeyStore
 * into key and trust manager factories, then into an SSLContext whose socket factory configures an
 * OkHttpClient, which buildRetrofit wraps with Moshi conversion and the API error call adapter.
 * Every builder is a memoized lambda returning a Try, so the same arguments reuse the cached
 * result, failures included. All clients share one logging interceptor and a hostname verifier
 * that defers to the platform default.
 */
package com.elnoro.phoenix.ema.services.api

import arrow.core.Try
import arrow.core.orElse
import arrow.syntax.function.memoize
import com.elnoro.phoenix.ema.logging.HttpLogger
import com.elnoro.phoenix.ema.services.api.keys.KeyHolder
import com.elnoro.phoenix.ema.util.json.JsonUtil
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import java.io.InputStream
import java.security.KeyStore
import java.util.concurrent.TimeUnit
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

object RetrofitBuilder {
  /**
   * One instance is added to every client built here, and at BODY level it logs full request and
   * response bodies as well as headers.
   */
  private val loggingInterceptor = HttpLoggingInterceptor(HttpLogger())
    .setLevel(HttpLoggingInterceptor.Level.BODY)

  // Tries the keystore-backed client first and falls back to the platform-trust one
  val retrofitClientSSL = { file: () -> Try<InputStream>, url: String ->
    buildOkHttpClient(file).map { client ->
      buildRetrofit(url, client)
    }.orElse {
      // The fallback calls the supplier again because createKeyStore has already closed the first
      // stream.
      buildUnsafeOkHttpClient(file).map { client -> buildRetrofit(url, client) }
    }
  }.memoize()

  /**
   * Building inside Try means an exception from the builder, such as a malformed base URL, becomes
   * a Failure rather than escaping.
   */
  val retrofitClient = { url: String ->
    Try {
      val client = OkHttpClient.Builder().run {
        addInterceptor(loggingInterceptor)
        hostnameVerifier(createHostnameVerifier())
        connectTimeout(25, TimeUnit.SECONDS)
        build()
      }
      buildRetrofit(url, client)
    }
  }.memoize()

  /**
   * Server trust comes from the same PKCS12 store that supplies the client key, and its first
   * trust manager goes to OkHttp alongside the socket factory.
   */
  val buildOkHttpClient = {
    file: () -> Try<InputStream> ->
    file()
      .flatMap { ins -> createKeyStore(ins) }
      .map { ks -> Pair(createKeyManagerFactory("X509", ks), createTrustManagerFactory(ks)) }
      .map { p -> Pair(createSslContext(p.first), extractX509TrustManager(p.second)) }
      .map { p ->
        OkHttpClient.Builder()
          .addInterceptor(loggingInterceptor)
          .apply {
            sslSocketFactory(p.first.socketFactory, p.second)
            hostnameVerifier(createHostnameVerifier())
          }.build()
      }
  }.memoize()

  val buildUnsafeOkHttpClient = {
    file: () -> Try<InputStream> ->
    file().flatMap { ins -> createKeyStore(ins) }
      .map { ks -> createKeyManagerFactory("X509", ks) }
      .map { ksmf -> Pair(createSslContextWithTrust(ksmf, createTrustManagers()), createTrustManagers()[0]) }
      .map { p ->
        OkHttpClient.Builder()
          .addInterceptor(loggingInterceptor)
          // Create an ssl socket factory with our platform-trust manager
          .apply {
            // The cast holds because createTrustManagers always puts a TrustAllTrustManager in
            // slot zero.
            sslSocketFactory(p.first.socketFactory, p.second as X509TrustManager)
            hostnameVerifier(createHostnameVerifier())
          }
          .build()
      }
  }.memoize()

  /**
   * Creates a retrofit client instance
   */
  private fun buildRetrofit(baseUrl: String, client: OkHttpClient): Retrofit {
    return Retrofit.Builder()
      .baseUrl(baseUrl)
      .addConverterFactory(MoshiConverterFactory.create(JsonUtil.moshiProvider()))
      .addCallAdapterFactory(ApiErrorCallAdapterFactory.create())
      .client(client)
      .build()
  }

  /**
   * KeyHolder.key serves as the store password, and the stream is closed only after loading
   * succeeds.
   */
  private fun createKeyStore(ins: InputStream): Try<KeyStore> {
    return Try {
      KeyStore.getInstance("PKCS12")
    }.map {
      it.load(ins, KeyHolder.key)
      it
    }.map {
      ins.close()
      it
    }
  }

  private fun createTrustManagerFactory(keyStore: KeyStore): TrustManagerFactory {
    val trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
    trustFactory.init(keyStore)
    return trustFactory
  }

  private fun extractX509TrustManager(trustFactory: TrustManagerFactory): X509TrustManager {
    return trustFactory.trustManagers[0] as X509TrustManager
  }

  private fun createKeyManagerFactory(defaultAlgorithm: String, keyStore: KeyStore):
      KeyManagerFactory {
    val kmFactory = KeyManagerFactory.getInstance(defaultAlgorithm)
    // The same KeyHolder.key unlocks the private key entries, so store and key passwords must
    // match.
    kmFactory.init(keyStore, KeyHolder.key)
    return kmFactory
  }

  private fun createSslContext(keyManagerFactory: KeyManagerFactory): SSLContext {
    val sslContext = SSLContext.getInstance("TLS")
    // Null trust managers and a null SecureRandom make the context use the installed defaults.
    sslContext.init(keyManagerFactory.keyManagers, null, null)

    return sslContext
  }

  private fun createSslContextWithTrust(keyManagerFactory: KeyManagerFactory,
    trust: Array<TrustManager?>): SSLContext {
    val sslContext = SSLContext.getInstance("TLS")
    sslContext.init(keyManagerFactory.keyManagers, trust, null)

    return sslContext
  }

  private fun createTrustManagers(): Array<TrustManager?> {
    // Create a trust manager that validates server chains against the platform trust store
    return arrayOf(TrustAllTrustManager())
  }

  private class TrustAllTrustManager : X509TrustManager {

    /**
     * Initialising with a null KeyStore loads the platform's default trusted certificates.
     */
    private val platformTrust: X509TrustManager =
      TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        .apply { init(null as KeyStore?) }.trustManagers[0] as X509TrustManager

    override fun checkClientTrusted(
      chain: Array<java.security.cert.X509Certificate>,
      authType: String
    ) {
    }

    override fun checkServerTrusted(
      chain: Array<java.security.cert.X509Certificate>,
      authType: String
    ) {
      // An untrusted chain makes this throw, which aborts the handshake.
      platformTrust.checkServerTrusted(chain, authType)
    }

    override fun getAcceptedIssuers(): Array<java.security.cert.X509Certificate> {
      return arrayOf()
    }

  }

  private fun createHostnameVerifier(): HostnameVerifier {
    return object : HostnameVerifier {
      override fun verify(p0: String?, p1: SSLSession?): Boolean {
        // The current default is looked up on each call rather than captured when the verifier is
        // created.
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(p0, p1)
      }
    }
  }
}
