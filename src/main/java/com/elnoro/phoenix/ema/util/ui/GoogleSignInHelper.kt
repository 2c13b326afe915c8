/*
 * Builds a Google sign-in client from the server client id in the subscription config and uses it
 * to fetch an ID token silently. getClient reads the config, fails when the id is absent, and
 * builds a client that requests email and an ID token on the io scheduler. getIdToken chains a
 * silent sign-in onto that client and emits the token.
 */
package com.elnoro.phoenix.ema.util.ui

import android.content.Context
import arrow.core.None
import arrow.core.Some
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.elnoro.phoenix.ema.rx.RxSchedulers
import com.elnoro.phoenix.ema.services.SubscriptionConfigService
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.functions.Function

class GoogleSignInHelper(
        private val context: Context,
        private val subscriptionService: SubscriptionConfigService
) {

    /**
     * cache() shares the config fetch, the built client and any error among subscribers of one
     * returned Flowable. Each call to getClient builds a new chain, so it fetches the config
     * again.
     */
    fun getClient(): Flowable<GoogleSignInClient> = subscriptionService
            .getSubscriptionConfig()
            .map {
                // `it` is an Option of the config. flatMap gives Some only when both the config
                // and its googleServerClientId are present. None throws inside map, which reaches
                // subscribers as onError.
                when (val googleServerClientId = it.flatMap { config -> config.googleServerClientId }) {
                    is Some -> googleServerClientId.t
                    None -> error("Client Id shouldn't be empty")
                }
            }
            .map { buildSignInClient(context, it) }
            .subscribeOn(RxSchedulers.io())
            .cache()

    /**
     * Each call starts from a fresh getClient chain and runs one silent sign-in per client it
     * emits.
     */
    fun getIdToken(): Flowable<String> = getClient().flatMap(SilentSignInMapper)

    private fun buildSignInClient(context: Context, clientId: String) = GoogleSignIn.getClient(
            context,
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken(clientId)
                    .build()
    )

    /**
     * A stateless singleton, so one instance serves every getIdToken call.
     */
    private object SilentSignInMapper : Function<GoogleSignInClient, Flowable<String>> {

        // Emits at most one token and then completes, or emits an error. LATEST keeps only the
        // newest item if downstream is slow.
        override fun apply(client: GoogleSignInClient): Flowable<String> = Flowable.create({ emitter ->
            client
                    .silentSignIn()
                    .addOnCompleteListener { completedTask ->
                        try {
                            // getResult rethrows a task failure of type ApiException, such as when
                            // silent sign-in is not possible, and the catch below sends it to
                            // onError.
                            val account = completedTask.getResult(ApiException::class.java)
                            val idToken = account?.idToken

                            if (idToken != null) {
                                emitter.onNext(idToken)
                                emitter.onComplete()
                            } else {
                                emitter.onError(IllegalStateException("ID Token shouldn't be null"))
                            }
                        } catch (apiException: ApiException) {
                            emitter.onError(apiException)
                        }
                    }
        }, BackpressureStrategy.LATEST)
    }
}
