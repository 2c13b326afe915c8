/*
 * Reports an app launch through the omnitureService carried by TrackAppLaunch, using a fixed state
 * name and navigation value. It runs only when the flag is true and the context is an Activity.
 */
package com.elnoro.phoenix.ema.view.onboarding.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.viewmodel.onboarding.TrackAppLaunch

object TrackAppLaunchHandler {
    fun <V : BaseViewModel> handleTrackAppLaunch(shouldTrackOnLaunch: Boolean,
                                                 trackAppLaunch: TrackAppLaunch,
                                                 context: Either<Activity, Fragment>,
                                                 viewModel: V) {
        if (shouldTrackOnLaunch) {
            context.mapLeft { activity ->
                val map = hashMapOf("stateName" to "sectfront", "appnav" to "Launch")
                // The activity is passed in two argument positions, and the state name is sent
                // both as an argument and in the params map.
                trackAppLaunch.omnitureService.trackAppLaunch(activity, "sectfront", activity, params = map)
            }
        }
    }
}
