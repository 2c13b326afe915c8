/*
 * Runs the email and password sign-in for one config: authenticate, retrieve the account, convert
 * it to a User, then add digital access and record the result as the signed-in session. Each step
 * is a flatMap, so a step starts only after the previous one emits.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import com.elnoro.phoenix.ema.domain.config.subscriptions.MppApiConfig2
import com.elnoro.phoenix.ema.domain.signin.User
import io.reactivex.Flowable
import io.reactivex.functions.Function

/**
 * Authenticates with email and password using the MPP config, loads the user's digital access
 * and stores the signed-in user
 */
class AuthenticateOnConfigMapper(private val service: MppService, private val email: String, private val password: String) : Function<Option<MppApiConfig2>, Flowable<User>> {
    /**
     * Errors from the config, authenticate and account steps go through AuthErrorMapper. Failures
     * in the digital-access step do not, because onErrorResumeNext sits before that flatMap.
     */
    override fun apply(config: Option<MppApiConfig2>): Flowable<User> = config.fold(
            { AuthNoConfigProvider() },
            { apiConfig ->
                service.authenticateFlowable(apiConfig, email, password).flatMap { responseAuthenticate ->
                    service.retrieveAccountFlowable(apiConfig, responseAuthenticate).flatMap { responseRetrieveAccount ->
                        Flowable.just(service.run { responseRetrieveAccount.toUser() })
                    }
                }
            })
            .onErrorResumeNext(AuthErrorMapper)
            .flatMap { user ->
                service.retrieveDigitalAccessForUser(user).map { newUserOpt ->
                    when (newUserOpt) {
                        is Some -> {
                            // The session is saved with the enriched user and the same credentials
                            // used to sign in.
                            service.userService.setSessionData(MppDataBundle(newUserOpt.t, email, password))
                            // Setting the new user replaces the one held for a previous user.
                            service.userService.logInUser(newUserOpt.t)

                            // The stream emits the enriched user, not the one converted from the
                            // account response.
                            newUserOpt.t
                        }
                        is None -> error("user must not be empty")
                    }
                }
            }
}
