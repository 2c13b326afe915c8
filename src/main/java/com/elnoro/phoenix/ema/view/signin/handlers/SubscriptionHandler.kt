package com.elnoro.phoenix.ema.view.signin.handlers

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import arrow.core.Either
import arrow.core.Option
import com.elnoro.phoenix.ema.ResourceIds
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.domain.config.subscriptions.SubscriptionConfig

object SubscriptionHandler {

    /**
     * Will handle all actions based upon the available subscriptions of the user.
     *
     * @param subscription A [SubscriptionConfig] wrapped in an [Option].
     * @param context The context of the attached activity/fragment
     * @param viewModel The [SignInViewModel] that is active on the view
     */
    fun <V : BaseViewModel> handleSubscription(
        subscription: Option<SubscriptionConfig>,
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        // Only a fragment context is handled; an empty option changes nothing.
        context.map { fragment ->
            subscription.map { subscriptionConfig ->
                fragment.handleSubscription(subscriptionConfig)
            }
        }
    }

    /**
     * Determines if the "Print Subscriber" section should be visible to the user based on the [SubscriptionConfig].
     *
     * @param subscriptionConfig A [SubscriptionConfig] object that defines if the "Print Subscriber" section should
     * be visible
     */
    private fun Fragment.handleSubscription(subscriptionConfig: SubscriptionConfig) {
        subscriptionConfig
            .enabledComboPrintSubscriber
            .map {
            // Only hides the section; a true value never makes it visible again, so it stays gone
            // for this view once hidden.
            if (!it) {
                // view!! throws if called before the fragment's view exists or after it is
                // destroyed.
                val printSubLayout = view!!.findViewById<LinearLayout>(ResourceIds.printSubscriberLinearLayout)
                printSubLayout.visibility = View.GONE
            }
        }
    }
}
