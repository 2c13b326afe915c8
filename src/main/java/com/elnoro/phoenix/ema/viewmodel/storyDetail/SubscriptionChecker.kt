/*
 * Combines an optional signed-in user with purchases to decide subscription status.
 */
package com.elnoro.phoenix.ema.viewmodel.storyDetail

import arrow.core.Option
import com.android.billingclient.api.Purchase
import com.elnoro.phoenix.ema.domain.signin.User
import io.reactivex.functions.BiFunction

internal class SubscriptionChecker : BiFunction<Option<User>, List<Purchase>, Boolean> {
    companion object {
        val instance: SubscriptionChecker =
            SubscriptionChecker()
    }

    override fun apply(user: Option<User>, purchases: List<Purchase>): Boolean {
        // Elvis binds tighter than ||: no user gives false, yet any purchase still makes the
        // result true.
        return user.orNull()?.hasActiveSubscription() ?: false || purchases.isNotEmpty()
    }
}
