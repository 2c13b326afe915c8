/*
 * Applies a successful sign-in to the settings preferences. Like the sign-out handler, it acts
 * only on a fragment context, which it casts to the settings preference fragment. It hides the
 * sign-in row, then fills the signed-in rows from the event's user name, subscription name and
 * expiry date. Whether the subscribe row or the manage-subscriptions row shows depends on two
 * things: a non-empty subscription name and an expiry that is still in the future.
 */
package com.elnoro.phoenix.ema.view.settings.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.preference.Preference
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.util.common.TimeUtils
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.settings.SettingsActivity
import com.elnoro.phoenix.ema.viewmodel.settings.SuccessfulSignIn
import com.miamiherald.droid.dolphinsfball.R

object SuccessfulSigninHandler : ViewHandler<SuccessfulSignIn> {
    override fun <V : BaseViewModel> SuccessfulSignIn.perform(
        context: Either<Activity, Fragment>,
        viewModel: V
    ) = context.fold({ _ ->
        //No op
    }) { fragment ->
        fragment as SettingsActivity.GeneralPreferenceFragment
        hideSignInPreference(fragment)
        updateSignedInPreferences(fragment, this.userName, this.subscriptionName, this.subscriptionExpiryDate)
    }

    private fun hideSignInPreference(fragment: SettingsActivity.GeneralPreferenceFragment) =
        fragment.findPreference<Preference>(
            fragment.resources.getString(R.string.pref_sign_in)
        )?.setVisible(false)

    private fun updateSignedInPreferences(
        fragment: SettingsActivity.GeneralPreferenceFragment,
        userName: String,
        subscriptionName: String,
        subscriptionEndDate: String
    ) {
        val userInfoPref = fragment.findPreference<Preference>(
            fragment.resources.getString(R.string.pref_user_info)
        )
        val subscribePref = fragment.findPreference<Preference>(
            fragment.resources.getString(R.string.pref_subscribe)
        )
        val manageSubPref = fragment.findPreference<Preference>(
            fragment.resources.getString(R.string.pref_manage_subscriptions)
        )
        val signOutPref = fragment.findPreference<Preference>(
            fragment.resources.getString(R.string.pref_sign_out)
        )
        userInfoPref?.title = userName
        // An empty subscription name counts as no subscription whatever the date, so it gets the
        // same subscribe-visible state as an expired one.
        if (subscriptionName.isNotEmpty()) {
            // The end date must match this pattern, for example 2030-01-31T23:59:59, and TimeUtils
            // makes the check; a false result shows the subscribe row with the
            // no-active-subscription summary.
            if (TimeUtils.isDateInTheFuture(subscriptionEndDate, "yyyy-MM-dd'T'HH:mm:ss")) {
                subscribePref?.isVisible = false
                manageSubPref?.isVisible = true
                userInfoPref?.summary = fragment.getString(R.string.settings_subscription_summary)
            } else {
                subscribePref?.isVisible = true
                manageSubPref?.isVisible = false
                userInfoPref?.summary =
                    fragment.getString(R.string.settings_no_active_subscription_message)
            }
        } else {
            subscribePref?.isVisible = true
            manageSubPref?.isVisible = false
            userInfoPref?.summary =
                fragment.getString(R.string.settings_no_active_subscription_message)
        }
        // These two rows are shown on every path, after the subscription branch has run.
        userInfoPref?.isVisible = true
        signOutPref?.isVisible = true
    }

}
