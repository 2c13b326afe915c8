package com.elnoro.phoenix.ema.services.api.twitter

import arrow.core.Option
import arrow.core.getOrElse
import arrow.core.toOption
import com.elnoro.phoenix.ema.domain.config.subscriptions.TwitterConfig
import com.elnoro.phoenix.ema.exception.mpp.MppException
import com.elnoro.phoenix.ema.repository.config.ServerConfigDatabaseRepositoryCommand
import com.elnoro.phoenix.ema.repository.config.ServerConfigDatabaseRepositoryQuery
import com.elnoro.phoenix.ema.repository.config.ServerConfigRepository
import com.elnoro.phoenix.ema.repository.twitter.TwitterRepository
import com.elnoro.phoenix.ema.services.api.config.model.response.ServerConfigResponse
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.util.common.getLogTag
import io.fabric.sdk.android.services.network.UrlUtils
import io.reactivex.Flowable
import java.io.UnsupportedEncodingException
import java.net.URI
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.util.Locale
import java.util.TreeMap
import javax.crypto.Mac
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec
import okhttp3.ResponseBody
import okio.ByteString
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Twitter sign-in service implementation. Handles all necessary network calls as well as appropriate data transformations
 * to initiate Twitter sign in, using OAuth 1.0 signed requests.
 */
class TwitterSignInService : TwitterAuthService, KoinComponent {

    private val twitterRepository by inject<TwitterRepository>()

    private val serverConfigDatabaseRepositoryQuery by inject<ServerConfigDatabaseRepositoryQuery>()
    private val serverConfigApiRepository by inject<ServerConfigRepository>()
    private val serverConfigDatabaseRepositoryCommand by inject<ServerConfigDatabaseRepositoryCommand>()

    private fun getServerConfig(): Flowable<ServerConfigResponse> {
        val cachedServerConfig = serverConfigDatabaseRepositoryQuery.getCachedServerConfig()
        val cachedOrLatestConfig = cachedServerConfig.onErrorResumeNext(
            serverConfigApiRepository.getServerConfig()
                .doOnNext { data ->
                    serverConfigDatabaseRepositoryCommand.cacheServerConfig(data)
                })
        return cachedOrLatestConfig
    }

    companion object {
        private const val OAUTH_CALLBACK_KEY = "oauth_callback"
        private const val OAUTH_CONSUMER_KEY = "oauth_consumer_key"
        private const val OAUTH_TOKEN_KEY = "oauth_token"
        private const val OAUTH_NONCE_KEY = "oauth_nonce"
        private const val OAUTH_TIMESTAMP = "oauth_timestamp"
        private const val OAUTH_SIGNATURE_METHOD_KEY = "oauth_signature_method"
        private const val OAUTH_VERSION_KEY = "oauth_version"
        private const val OAUTH_VERIFIER_KEY = "oauth_verifier"
        private const val OAUTH_SIGNATURE_KEY = "oauth_signature"

        private const val OAUTH_SIGNATURE_METHOD_VALUE = "HMAC-SHA1"

        // OAuth version sent with every request
        private const val OAUTH_VERSION_VALUE = "1.0"

        private const val OAUTH_PREFIX = "OAuth"

        // Temp token endpoint
        private const val TWITTER_REQUEST_TOKEN_URL: String = "https://api.twitter.com/oauth/request_token"

        // Fetch Access Token endpoint
        private const val TWITTER_ACCESS_TOKEN_URL: String = "https://api.twitter.com/oauth/access_token"

        private const val POST_METHOD: String = "POST"

        private const val HMAC_SHA_1 = "HmacSHA1"
    }

    /**
     * Timestamp in seconds
     *
     * @return String the seconds representing this moment in time.
     */
    private fun currentTimestamp(): String = (System.currentTimeMillis() / 1000).toString()

    /**
     * Takes the System's nanoTime, plus the absolute value of a random long from a securely provided random
     * number generator, and returns their concatenation as the nonce.
     *
     * @return String the random value for 'nonce'.
     */
    private fun generateNonce(): String {
        // A new SecureRandom is created on every call.
        val random = SecureRandom()
        // The nonce is nanoTime followed by a non-negative random long, joined as decimal digits.
        // Two requests in the same second therefore still get different nonces.
        return "${System.nanoTime()}${Math.abs(random.nextLong())}"
    }

    /**
     * Step 1 of the sign-in flow.
     *
     * Sends a request for a temp token needed to initiate our sign-in flow.
     *
     * @return Flowable<ResponseBody> the response
     */
    override fun requestTempToken(): Flowable<ResponseBody> {
        val subscriptionResult = getSubscriptionConfig()
            .flatMap {
                it.map { melvilleTwitterConfig ->
                    val callback = melvilleTwitterConfig.callback.getOrElse { "" }
                    val consumerKey = melvilleTwitterConfig.consumerKey.getOrElse { "" }
                    val consumerSecret = melvilleTwitterConfig.consumerSecret.getOrElse { "" }
                    val authHeader = buildRequestTokenHeader(callback, consumerKey, consumerSecret)
                    twitterRepository.getTwitterOAuthToken(authHeader)
                }.getOrElse {
                    // Without the Twitter config the request cannot be made, so emit an error.
                    Flowable.error(MppException.NoConfigException())
                }
            }
        return subscriptionResult
    }

    private fun buildRequestTokenHeader(callback: String, consumerKey: String, consumerSecret: String): String {
        // The same nonce and timestamp go into both the signed string and the header. Creating
        // them twice would make the signature fail to verify.
        val nonce = generateNonce()
        val timestamp = currentTimestamp()
        val signatureBaseString = createSignatureBaseString(
            nonce, timestamp, null,
            callback,
            TWITTER_REQUEST_TOKEN_URL, null, consumerKey
        )
        // Compute signature using consumerSecret
        val signature = computeSignature(signatureBaseString, null, consumerSecret)
        return buildAuthorizationHeader(nonce, timestamp, signature, callback, null, consumerKey)
    }

    /**
     * Calculate OAuth signature hash.
     *
     * @param signatureBaseString String - the signature base string to sign.
     * @param oauthTokenSecret String? - the tokenSecret to build the signing key
     * @param consumerSecret String
     * @return String the base64-encoded signature, or an empty string on failure.
     */
    private fun computeSignature(signatureBaseString: String, oauthTokenSecret: String?, consumerSecret: String): String {
        try {
            val signingKey = createSigningKey(oauthTokenSecret, consumerSecret)
            val baseStringBytes = signatureBaseString.toByteArray(Charsets.UTF_8)
            val keyBytes = signingKey.toByteArray(Charsets.UTF_8)
            val key: SecretKey = SecretKeySpec(keyBytes, HMAC_SHA_1)
            val mac = Mac.getInstance(HMAC_SHA_1)
            mac.init(key)

            // base64-encode the HMAC result and return it.
            val signatureBytes = mac.doFinal(baseStringBytes)
            // The signature is the Base64 form of the whole HMAC output. HMAC-SHA1 gives 20 bytes,
            // which encode to a 28-character string.
            return ByteString.of(signatureBytes, 0, signatureBytes.size).base64()
        } catch (ex: InvalidKeyException) {
            LogEntriesService.instance.logError(getLogTag(), "Error Calculating Twitter Signature: InvalidKeyException", ex.message.toString())
        } catch (ex: NoSuchAlgorithmException) {
            LogEntriesService.instance.logError(getLogTag(), "Error Calculating Twitter Signature: InvalidKeyException", ex.message.toString())
        } catch (ex: UnsupportedEncodingException) {
            LogEntriesService.instance.logError(getLogTag(), "Error Calculating Twitter Signature: InvalidKeyException", ex.message.toString())
        }

        // Reached only after one of the caught exceptions. The request then goes out with an empty
        // signature instead of failing here.
        return ""
    }

    /**
     * Step 2 of Sign-In flow.
     *
     * Sends a request to Twitter to exchange the temp token for a durable, long-lived auth token.
     *
     * @param oauthToken String
     * @param oauthVerifier String
     * @param tokenSecret String
     * @return Flowable<ResponseBody>
     */
    override fun fetchAccessToken(oauthToken: String, oauthVerifier: String, tokenSecret: String): Flowable<ResponseBody> {
        return getSubscriptionConfig().flatMap {
            it.map { melvilleTwitterConfig ->
                val consumerKey = melvilleTwitterConfig.consumerKey.getOrElse { "" }
                val consumerSecret = melvilleTwitterConfig.consumerSecret.getOrElse { "" }
                val nonce = generateNonce()
                val timestamp = currentTimestamp()
                val signatureBaseString = createSignatureBaseString(
                    nonce, timestamp,
                    oauthToken,
                    null,
                    TWITTER_ACCESS_TOKEN_URL,
                    oauthVerifier,
                    consumerKey
                )

                // The token secret from step 1 joins the consumer secret in the signing key. This
                // is the only difference in key material from step 1.
                val computedSignature = computeSignature(signatureBaseString, tokenSecret, consumerSecret)
                val authorizationHeader =
                    buildAuthorizationHeader(nonce, timestamp, computedSignature, null, oauthToken, consumerKey)
                twitterRepository.getTwitterAccessToken(authorizationHeader, oauthVerifier)
            }.getOrElse {
                Flowable.error(MppException.NoConfigException()) // bubble-up the exception to caller.
            }
        }
    }

    /**
     * Converts the server config HTTP response into the domain class holding the Twitter consumer information
     * needed to initiate the Sign-in flow.
     *
     * @param serverConfigResponse - the HTTP response from our MPP API.
     * @return Option<TwitterConfig> - the consumer information needed to do Twitter Sign-in.
     */
    private fun transformToMppDomain(serverConfigResponse: ServerConfigResponse): Option<TwitterConfig> {
        // A response without subscriptions or a Twitter entry maps to None. Callers turn that into
        // NoConfigException.
        val melvilleTwitterConfig = serverConfigResponse.subscriptions?.melvilleTwitterConfig.toOption()

        val twitterConfig = melvilleTwitterConfig.map {
            // Each field is wrapped on its own, so a partial Twitter entry still gives a
            // TwitterConfig with some fields empty.
            TwitterConfig(it.callback.toOption(), it.consumerKey.toOption(), it.consumerSecret.toOption())
        }
        return twitterConfig
    }

    /**
     * A helper method to return the consumer information needed for Twitter Sign in flow (e.g. consumerKey,
     * consumerSecret and callback URL).
     *
     * @return Flowable<Option<TwitterConfig>> - the cached result that contains the Twitter configuration.
     */
    override fun getSubscriptionConfig(): Flowable<Option<TwitterConfig>> {
        // cache() applies to the Flowable returned by this call. Every call builds a new chain, so
        // a second call to getSubscriptionConfig reads the config again.
        return getServerConfig().map {
            transformToMppDomain(it)
        }.cache()
    }

    /**
     * Build the OAuth signature base string.
     *
     * @param nonce String
     * @param timestamp String
     * @param oauthToken String?
     * @param callback String?
     * @param url String
     * @param oauthVerifier String?
     * @param consumerKey String
     * @return String
     */
    private fun createSignatureBaseString(
        nonce: String,
        timestamp: String,
        oauthToken: String?,
        callback: String?,
        url: String,
        oauthVerifier: String?,
        consumerKey: String
    ): String {
        val uri = URI.create(url)
        // Parameters are collected in the map returned here, and the OAuth values below are added
        // to it. Any query parameters already in the URL are therefore signed along with them.
        val params = UrlUtils.getQueryParams(uri, true)
        // A null callback leaves oauth_callback out of the signed parameters entirely. This keeps
        // the signature consistent with the header, which also skips null values.
        if (callback != null) {
            // may be null if app is not using callbacks.
            params[OAUTH_CALLBACK_KEY] = callback
        }
        params[OAUTH_CONSUMER_KEY] = consumerKey
        params[OAUTH_NONCE_KEY] = nonce
        params[OAUTH_SIGNATURE_METHOD_KEY] = OAUTH_SIGNATURE_METHOD_VALUE
        params[OAUTH_TIMESTAMP] = timestamp
        // oauth_token is signed only when it is present. The request-token step passes null here
        // and the access-token step passes the temp token.
        if(oauthToken != null) {
            params[OAUTH_TOKEN_KEY] = oauthToken
        }
        params[OAUTH_VERSION_KEY] = OAUTH_VERSION_VALUE
        // The verifier is signed only for the access-token step. It is not written into the
        // Authorization header, so the repository call gets it as a separate argument.
        if(oauthVerifier != null) {
            params[OAUTH_VERIFIER_KEY] = oauthVerifier
        }
        // The signature uses the URL without its query string. Scheme, host and path are joined,
        // and any port or query is left out.
        val baseUrl = uri.scheme + "://" + uri.host + uri.path
        val sb = StringBuilder()
        // The method is fixed to POST, so both endpoints must be called with POST. Otherwise the
        // signed string will not match the request that is sent.
        sb.append(POST_METHOD.toUpperCase(Locale.ENGLISH))
        sb.append("&")
        sb.append(UrlUtils.percentEncode(baseUrl))
        sb.append("&")
        sb.append(encodeQueryParams(params))
        return sb.toString()
    }

    /**
     * Create the encoded signing key used for the computed signature: the encoded consumer secret and the encoded
     * token secret joined by '&'.
     *
     * @param oauthTokenSecret String?  the 'oauth_token_secret' or null if not needed for request. (notice, this is
     * different than the "oauth_token").
     * @param consumerSecret String  the 'consumer_secret' of the Twitter app.
     * @return String  the encoded signing key for the request.
     */
    private fun createSigningKey(oauthTokenSecret: String?, consumerSecret: String): String {
        // The key is always two parts joined by '&'. When no token secret is needed, null is
        // passed for that part, as in the request-token step.
        return UrlUtils.urlEncode(consumerSecret) + "&" + UrlUtils.urlEncode(oauthTokenSecret)
    }

    /**
     * Encode the query params for the request.
     *
     * @param params TreeMap<String, String> the mappings of parameter names and their values that you want to encode.
     * @return String the encoded params.
     */
    private fun encodeQueryParams(params: TreeMap<String, String>): String {
        val paramsBuf = StringBuilder()
        // The map size is taken once so the loop can tell when it is writing the last pair.
        val keys = params.size
        var count = 0

        // TreeMap iterates in ascending key order, so parameters are written sorted by name. The
        // signature base string depends on that order, and Twitter must rebuild the same string to
        // verify the signature.
        for ((key, value) in params) {
            paramsBuf.append(UrlUtils.percentEncode(UrlUtils.percentEncode(key)))
                .append("%3D")
                .append(UrlUtils.percentEncode(UrlUtils.percentEncode(value)))

            // The separator goes only between pairs. For three parameters the result is
            // k1%3Dv1%26k2%3Dv2%26k3%3Dv3, with no trailing separator.
            if (++count < keys) {
                paramsBuf.append("%26")
            }
        }
        return paramsBuf.toString()
    }

    /**
     * Write a parameter to the string builder, encoded, if its value is not null.
     *
     * @param buffer StringBuilder - buffer to write the params to.
     * @param paramName  String - the name of the parameter.
     * @param paramValue String? - the value of the parameter.
     */
    private fun appendOAuthParam(buffer: StringBuilder, paramName: String, paramValue: String?) {
        // A null value writes nothing, not even the separator. Optional fields can therefore be
        // passed in without checks.
        paramValue?.let {
            buffer.append(' ')
            buffer.append(UrlUtils.percentEncode(paramName))
            buffer.append("=\"")
            buffer.append(UrlUtils.percentEncode(paramValue))
            // Each written parameter ends with a comma. buildAuthorizationHeader trims the last
            // one.
            buffer.append("\",")
        }
    }

    /**
     * Build the OAuth Authorization header that needs to be attached to every request.
     *
     * @param nonce String - the random nonce.
     * @param timestamp String - in seconds.
     * @param signature String - the computed signature.
     * @param oauthCallback String? - the post-authorization callback from Twitter.
     * @param oauthToken String? - the OAuth token received from prior request to Twitter (GET tempToken or POST accessToken).
     * @param consumerKey String - your Twitter Developer account consumer key.
     *
     * @return String - the HTTP authorization header content used to authenticate a request.
     */
    private fun buildAuthorizationHeader(
        nonce: String,
        timestamp: String,
        signature: String,
        oauthCallback: String?,
        oauthToken: String?,
        consumerKey: String
    ): String {
        // Parameters follow the prefix in alphabetical order, each starting with a space. An
        // example is OAuth oauth_consumer_key="…", oauth_nonce="…".
        val sb = StringBuilder(OAUTH_PREFIX)
        appendOAuthParam(sb, OAUTH_CALLBACK_KEY, oauthCallback)
        appendOAuthParam(sb, OAUTH_CONSUMER_KEY, consumerKey)
        appendOAuthParam(sb, OAUTH_NONCE_KEY, nonce)
        appendOAuthParam(sb, OAUTH_SIGNATURE_KEY, signature)
        appendOAuthParam(sb, OAUTH_SIGNATURE_METHOD_KEY, OAUTH_SIGNATURE_METHOD_VALUE)
        appendOAuthParam(sb, OAUTH_TIMESTAMP, timestamp)
        if(oauthToken != null) {
            appendOAuthParam(sb, OAUTH_TOKEN_KEY, oauthToken)
        }
        appendOAuthParam(sb, OAUTH_VERSION_KEY, OAUTH_VERSION_VALUE)
        // This assumes at least one parameter was written. Consumer key, nonce, signature, method,
        // timestamp and version are always non-null, so the last character is always a comma.
        return sb.substring(0, sb.length - 1) // removing last comma from buffer.
    }
}
