/*
 * Updates the settings screen's preferences after sign-out. perform acts only when the context is
 * a fragment, casts it to the settings preference fragment, and picks a path from
 * hasLocalPurchase. With no local purchase, or a purchase whose flag is false, the signed-in rows
 * are hidden and the sign-in rows shown. With a flag of true, the summary is handed to
 * SettingsViewStateHandler. Each visibility change looks up a preference by its key string, so a
 * key missing from the fragment is skipped rather than failing.
 */
package com.elnoro.phoenix.ema.view.settings.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.preference.Preference
import arrow.core.Either
import arrow.core.None
import arrow.core.Some
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.domain.mpp.SubscriptionType
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.settings.SettingsActivity
import com.elnoro.phoenix.ema.viewmodel.settings.SignOut
import com.miamiherald.droid.dolphinsfball.R

object SignOutHandler : ViewHandler<SignOut> {
    override fun <V : BaseViewModel> SignOut.perform(
        context: Either<Activity, Fragment>,
        viewModel: V
    ) = context.fold({ _ ->
        //no-op
    }, { fragment ->
        fragment as SettingsActivity.GeneralPreferenceFragment
        // hasLocalPurchase is an Option whose Some holds a Pair: the first value is the purchase
        // flag and the second is the subscription type, which may be null.
        when(this.hasLocalPurchase) {
            is None -> showSignedOutPreferences(fragment)
            is Some -> updateForSubscription(fragment, this.hasLocalPurchase.t)
        }
    })

    private fun showSignedOutPreferences(fragment: SettingsActivity.GeneralPreferenceFragment) {
        hideSignedInPreferences(fragment)
        // This runs after the hide step so that the manage-subscriptions row, which is hidden
        // there, ends up visible; swapping the two calls would leave it hidden.
        showSignInPreferences(fragment)
    }

    private fun showSignInPreferences(fragment: SettingsActivity.GeneralPreferenceFragment) {
        fragment.findPreference<Preference>(fragment.resources.getString(R.string.pref_sign_in))?.isVisible =
            true
        fragment.findPreference<Preference>(fragment.resources.getString(R.string.pref_manage_subscriptions))?.isVisible =
            true
    }

    private fun updateForSubscription(
        fragment: SettingsActivity.GeneralPreferenceFragment,
        subPair: Pair<Boolean, SubscriptionType?>
    ) =
        if(subPair.first) SettingsViewStateHandler.showSubscriptionNoAccountSummary(fragment, subPair.second)
        else if(!subPair.first) showSignedOutPreferences(fragment)
        else {
            //no-op
        }

    private fun hideSignedInPreferences(fragment: SettingsActivity.GeneralPreferenceFragment) {
        fragment.findPreference<Preference>(fragment.resources.getString(R.string.pref_user_info))?.isVisible =
            false
        fragment.findPreference<Preference>(fragment.resources.getString(R.string.pref_manage_subscriptions))?.isVisible =
            false
        fragment.findPreference<Preference>(fragment.resources.getString(R.string.pref_sign_out))?.isVisible =
            false
        fragment.findPreference<Preference>(fragment.resources.getString(R.string.pref_subscribe))?.isVisible =
            false
        fragment.findPreference<Preference>(fragment.resources.getString(R.string.pref_create_account))?.isVisible =
            false
    }
}
