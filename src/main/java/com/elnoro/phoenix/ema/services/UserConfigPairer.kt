/*
 * Combines a user Option with a config captured at construction into the pair that MeteringMapper
 * consumes.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.Option
import com.elnoro.phoenix.ema.domain.config.subscriptions.MppApiConfig2
import com.elnoro.phoenix.ema.domain.signin.User
import io.reactivex.functions.Function

/**
 * Pairs the Option(User) with the captured MPP config
 */
class UserConfigPairer(val config: Option<MppApiConfig2>) : Function<Option<User>, Pair<Option<User>, Option<MppApiConfig2>>> {
    /**
     * Nothing is checked here, so either side may be None.
     */
    override fun apply(user: Option<User>): Pair<Option<User>, Option<MppApiConfig2>> = user to config
}
