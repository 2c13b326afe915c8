/*
 * For an activity context, opens OnboardingActivity and finishes the current activity so it leaves
 * the back stack; fragment contexts are ignored. When the state reports an error, the intent
 * carries an is-error-present extra set to true; otherwise no such extra is added.
 */
package com.elnoro.phoenix.ema.view.launch.handlers

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.onboarding.OnboardingActivity
import com.elnoro.phoenix.ema.viewmodel.launch.StartOnboarding

object StartOnboardingHandler : ViewHandler<StartOnboarding> {
    override fun <V : BaseViewModel> StartOnboarding.perform(
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        context.mapLeft { activity ->
            val intent = Intent(activity, OnboardingActivity::class.java)
            if (hasError) {
                intent.putExtra("is-error-present", true)
            }
            activity.startActivity(intent)
            activity.finish()
        }
    }
}
