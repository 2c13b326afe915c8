/*
 * Opens the settings screen from the Activity side of the Either when the optional flag holds
 * true. An empty option, false or a Fragment context does nothing.
 */
package com.elnoro.phoenix.ema.view.signin.purchase.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import arrow.core.Option
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.settings.SettingsActivity

object OpenSettingsHandler {

    fun <V: BaseViewModel> handleOpenSettings(
        shouldShowSettings: Option<Boolean>,
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        context.mapLeft { activity ->
            shouldShowSettings.map { open -> openSettings(activity, open) }
            activity
        }
    }

    private fun openSettings(activity: Activity, shouldOpen: Boolean) {
        if (shouldOpen) {
            // The current activity is not finished, so it stays beneath the settings screen.
            SettingsActivity.start(activity)
        }
    }

}
