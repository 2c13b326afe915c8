/*
 * Syncs the push alerts switch with a PushNotificationsState by setting its checked flag to the
 * state's value. It acts only on a Fragment that is a SettingsActivity.GeneralPreferenceFragment,
 * and any other context leaves the UI unchanged.
 */
package com.elnoro.phoenix.ema.view.settings.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.preference.SwitchPreference
import androidx.preference.TwoStatePreference
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.settings.SettingsActivity
import com.elnoro.phoenix.ema.viewmodel.settings.PushNotificationsState
import com.miamiherald.droid.dolphinsfball.R

/**
 * Set push preference state.
 */
object PushNotificationsStateHandler : ViewHandler<PushNotificationsState> {
    override fun <V : BaseViewModel> PushNotificationsState.perform(
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        // Either.map skips an Activity, and the type check skips every other fragment.
        context.map { fragment ->
            if (fragment is SettingsActivity.GeneralPreferenceFragment) {
                // The switch is held as its TwoStatePreference base type, which carries isChecked;
                // the key comes from the pref_push_alerts string resource.
                val pushPreference: TwoStatePreference? =
                    fragment.findPreference<SwitchPreference>(fragment.getString(R.string.pref_push_alerts))
                // When no preference matches that key, findPreference gives null and the ?. skips
                // the update.
                pushPreference?.isChecked = state
            }
        }
    }
}
