/*
 * Renders a SettingsViewState onto the settings preference fragment: it inflates the preference
 * XML when the screen is missing, then picks which account and subscription rows are visible from
 * the subscription config, the user and the purchase flags. It also sets the push-alert and QA
 * switches, hides the testing category, and binds the about-link rows to open through the view
 * model. Only the Fragment side of the Either is handled; an Activity context does nothing. The
 * helpers write visibility in a fixed order, and later writes override earlier ones, so reordering
 * the calls changes which rows show.
 */
package com.elnoro.phoenix.ema.view.settings.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.SwitchPreference
import arrow.core.Either
import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.getOrElse
import arrow.core.toOption
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.domain.config.subscriptions.SubscriptionConfig
import com.elnoro.phoenix.ema.domain.mpp.SubscriptionType
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.services.api.config.model.response.Links
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.util.common.TimeUtils
import com.elnoro.phoenix.ema.util.common.getLogTag
import com.elnoro.phoenix.ema.util.fp.optional.doIfEmpty
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.settings.SettingsActivity
import com.elnoro.phoenix.ema.viewmodel.settings.SettingsViewModel
import com.elnoro.phoenix.ema.viewmodel.settings.SettingsViewState
import com.miamiherald.droid.dolphinsfball.R

/**
 * Holds no state of its own; every input comes from the SettingsViewState receiver and the
 * fragment passed in each call.
 */
object SettingsViewStateHandler : ViewHandler<SettingsViewState> {
    override fun <V : BaseViewModel> SettingsViewState.perform(
        context: Either<Activity, Fragment>,
        viewModel:V) {
            // Either.map runs only for the Right (Fragment) case, and the cast throws if the
            // fragment is not a GeneralPreferenceFragment.
            context.map { fragmentContext ->
                val frag = (fragmentContext as SettingsActivity.GeneralPreferenceFragment)
                // toOption turns a null preference screen into None, and the block inflates the
                // XML. This must run before any findPreference call below, which would otherwise
                // find nothing.
                frag.preferenceScreen.toOption().doIfEmpty {
                    frag.addPreferencesFromResource(R.xml.preferences)
                }

                // A missing subscription config, or one whose active flag is absent (treated as
                // false) or false, falls through to hiding the sign-in related rows.
                when (subscriptionsState){
                    is None ->
                        hideSignedOutPreferences(frag)

                    is Some ->
                        subscriptionsState.let { subscriptionState: Some<SubscriptionConfig> ->
                        if (subscriptionState.t.active.getOrElse { false }) {
                            // With no user the signed-out layout is shown; with a user the account
                            // row and subscription rows are derived from that user's digital
                            // access.
                            when (user) {
                                is None -> {
                                    showSubscriptionState(frag, signInFirstTime)
                                }

                                is Some -> {
                                    showUserInfo(frag, user.t)
                                }
                            }
                            // Runs after the user branch, so for a subscriber without an account
                            // it overrides the rows just set, for example hiding sign in and sign
                            // out again.
                            if (isSubscriberWithoutAccount.first) {
                                showSubscriptionNoAccountSummary(frag, isSubscriberWithoutAccount.second)
                            }

                            // Last visibility override in this branch: a signed-in user whose own
                            // account has no active subscription but who holds a valid purchase
                            // gets manage, sign out and create account shown, and sign in and
                            // subscribe hidden.
                            if (isUserSignedInAndNoActiveSubscriptionAndActiveGooglePurchase(validSubscription, isSubscriberWithoutAccount, user)){
                                frag.findPreference<Preference>(frag.resources.getString(R.string.pref_manage_subscriptions))?.isVisible = true
                                frag.findPreference<Preference>(frag.resources.getString(R.string.pref_sign_in))?.isVisible = false
                                frag.findPreference<Preference>(frag.resources.getString(R.string.pref_subscribe))?.isVisible = false
                                frag.findPreference<Preference>(frag.resources.getString(R.string.pref_sign_out))?.isVisible = true
                                frag.findPreference<Preference>(frag.resources.getString(R.string.pref_create_account))?.isVisible = true

                            }

                        }
                        else {
                            hideSignedOutPreferences(frag)
                        }
                    }
                }

                //Push Alerts
                (frag.findPreference<SwitchPreference>(frag.getString(R.string.pref_push_alerts)))!!.isChecked = pushNotificationsState

                // The testing category is hidden on every render, yet the QA switch below is still
                // updated; both switch lookups use !!, so a missing switch key throws
                // NullPointerException.
                frag.findPreference<PreferenceCategory>(frag.resources.getString(R.string.pref_testing_options_key))?.isVisible = false

                (frag.findPreference<SwitchPreference>(frag.getString(R.string.pref_qa_environment)))!!.isChecked = isQAEnvironment

                //Open External Links
                links.let { aboutLinks ->
                    showAboutLinks(frag, viewModel, aboutLinks)
                }
            }
    }

    /**
     * Looks up the four about rows and hands each its URL from the links; a row whose lookup fails
     * is skipped by bindPreferenceLink.
     */
    private fun <V : BaseViewModel> showAboutLinks(
        frag: SettingsActivity.GeneralPreferenceFragment,
        viewModel: V,
        aboutLinks: Option<Links>
    ) {

        val termPref = (frag.findPreference<Preference>(frag.getString(R.string.pref_terms_of_services)))
        val privPref = (frag.findPreference<Preference>(frag.getString(R.string.pref_privacy_policy)))
        val copyPref = (frag.findPreference<Preference>(frag.getString(R.string.pref_copy_right)))
        val customerSupportPref = (frag.findPreference<Preference>(frag.getString(R.string.pref_customer_service)))

        // With no links an error is logged and the rows keep whatever visibility and listener they
        // already had.
        when (aboutLinks) {
            is None -> LogEntriesService.instance.logError(this.getLogTag(), "Empty Data Found.", "About Links Data Was Empty Or Null")

            is Some -> aboutLinks.let {
                // Each blank URL hides its row; each non-blank URL replaces the row's click
                // listener.
                bindPreferenceLink(aboutLinks.t.copyright, copyPref, viewModel)
                bindPreferenceLink(aboutLinks.t.privacyPolicy, privPref, viewModel)
                bindPreferenceLink(aboutLinks.t.termsOfService, termPref, viewModel)
                bindPreferenceLink(aboutLinks.t.customerService, customerSupportPref, viewModel)
            }
        }
    }

    /**
     * True only when all four hold. Example: validSubscription = (true, type),
     * isSubscriberWithoutAccount = (false, null), user = Some with hasActiveSubscription() false
     * gives true; the same inputs with user = None give false, because isDefined fails.
     */
    private fun isUserSignedInAndNoActiveSubscriptionAndActiveGooglePurchase(
        validSubscription: Pair<Boolean, SubscriptionType?>,
        isSubscriberWithoutAccount: Pair<Boolean, SubscriptionType?>,
        user: Option<User>,
    ): Boolean {
        return validSubscription.first && !isSubscriberWithoutAccount.first && user.isDefined() &&
                !user.exists { user: User ->
                    user.hasActiveSubscription()
                }
    }

    /**
     * Hides my account, sign in, subscribe and create account, but leaves sign out, user info and
     * manage subscriptions as they were.
     */
    private fun hideSignedOutPreferences(frag: SettingsActivity.GeneralPreferenceFragment) {
        frag.apply {
            findPreference<Preference>(frag.resources.getString(R.string.pref_my_account))?.isVisible = false
            findPreference<Preference>(frag.resources.getString(R.string.pref_sign_in))?.isVisible = false
            findPreference<Preference>(frag.resources.getString(R.string.pref_subscribe))?.isVisible = false
            findPreference<Preference>(frag.getString(R.string.pref_create_account))?.isVisible = false
        }
    }

    /**
     * Signed-out layout: sign in and subscribe shown, everything account-specific hidden. When
     * signInFirstTime is true, subscribe is hidden again and manage subscriptions shown instead.
     */
    private fun showSubscriptionState(frag: SettingsActivity.GeneralPreferenceFragment, signInFirstTime: Boolean) =
        frag.let {
            it.findPreference<Preference>(frag.resources.getString(R.string.pref_sign_in))?.isVisible = true
            it.findPreference<Preference>(frag.resources.getString(R.string.pref_subscribe))?.isVisible = true
            it.findPreference<Preference>(frag.resources.getString(R.string.pref_user_info))?.isVisible = false
            it.findPreference<Preference>(frag.resources.getString(R.string.pref_manage_subscriptions))?.isVisible = false
            it.findPreference<Preference>(frag.resources.getString(R.string.pref_sign_out))?.isVisible = false
            it.findPreference<Preference>(frag.getString(R.string.pref_create_account))?.isVisible = false

            if (signInFirstTime) {
                it.findPreference<Preference>(frag.resources.getString(R.string.pref_subscribe))?.isVisible = false
                it.findPreference<Preference>(frag.resources.getString(R.string.pref_manage_subscriptions))?.isVisible = true
            }
        }

    /**
     * Sign in and create account are always hidden here; the remaining rows depend on whether the
     * user's digital access is still running.
     */
    private fun showUserInfo(frag: SettingsActivity.GeneralPreferenceFragment, user: User) {
        frag.apply {
            //Don't need to show Sign in and can hide Create Account before if user has already signed in before
            findPreference<Preference>(frag.resources.getString(R.string.pref_sign_in))?.isVisible = false
            findPreference<Preference>(frag.getString(R.string.pref_create_account))?.isVisible = false

            val userInfo = findPreference<Preference>(frag.resources.getString(R.string.pref_user_info))
            val subscribe = findPreference<Preference>(frag.resources.getString(R.string.pref_subscribe))
            val subscription = findPreference<Preference>(frag.resources.getString(R.string.pref_manage_subscriptions))
            val signOutPref = (findPreference<Preference>(frag.resources.getString(R.string.pref_sign_out)))

            userInfo?.title = user.fullName

            when (user.digitalAccessName) {
                is Some -> {
                    // The expiration string is parsed with the given pattern; an absent expiration
                    // is passed as an empty string, and only a future date counts as an active
                    // subscription.
                    if (TimeUtils.isDateInTheFuture(
                            user.digitalAccessExpiration.getOrElse { "" },
                            "yyyy-MM-dd'T'HH:mm:ss"
                        )) {
                        subscribe?.isVisible = false
                        subscription?.isVisible = true
                        userInfo?.summary = frag.getString(R.string.settings_subscription_summary)
                    }
                    else {
                        subscribe?.isVisible = true
                        subscription?.isVisible = false
                        userInfo?.summary = frag.getString(R.string.settings_no_active_subscription_message)
                    }
                }

                is None -> {
                    subscribe?.isVisible = true
                    subscription?.isVisible = false
                    userInfo?.summary = frag.getString(R.string.settings_no_active_subscription_message)
                }

            }

            // User info and sign out are shown after the branches, so both are visible whichever
            // summary was chosen.
            userInfo?.isVisible = true
            signOutPref?.isVisible = true
        }
    }

    /**
     * Shows the user info row with its title cleared. The summary is replaced only when a type is
     * given; with a null type the earlier summary stays.
     */
    fun showSubscriptionNoAccountSummary(fragmentContext: SettingsActivity.GeneralPreferenceFragment, type: SubscriptionType?) {
        fragmentContext.let {
            it.findPreference<Preference>(it.resources.getString(R.string.pref_sign_in))?.isVisible = false
            it.findPreference<Preference>(it.resources.getString(R.string.pref_subscribe))?.isVisible = false
            it.findPreference<Preference>(it.resources.getString(R.string.pref_sign_out))?.isVisible = false
            it.findPreference<Preference>(it.resources.getString(R.string.pref_manage_subscriptions))?.isVisible = true
            it.findPreference<Preference>(it.resources.getString(R.string.pref_create_account))?.isVisible = true

            it.findPreference<Preference>(it.resources.getString(R.string.pref_user_info))?.run {
                isVisible = true
                title = null
                // The subscription type's label is a string resource id, which is resolved and
                // inserted into the summary format string.
                type?.let { sub -> summary = (it.getString(R.string.settings_subscription_no_account_summary, it.getString(sub.label))) }
            }
        }

    }

    /**
     * A null preference is ignored. A blank URL hides the row and leaves any earlier listener in
     * place. Otherwise the row's current title becomes the link name passed on click.
     */
    private fun bindPreferenceLink(url: String, preference: Preference?, viewModel: ViewModel?) {
        if (preference == null) {
            return
        }
        if (url.isBlank()) {
            preference.isVisible = false
        } else {
            preference.onPreferenceClickListener = createClickListener(url, preference.title.toString(), viewModel)
        }
    }

    private fun createClickListener(
        url: String,
        name: String,
        viewModel: ViewModel?
    ): Preference.OnPreferenceClickListener? {
        // A blank URL yields null, which would clear the preference's click listener if assigned.
        if (url.isNotBlank()) {
            return PreferenceClickListener(viewModel, url, name)
        }
        return null
    }

    private class PreferenceClickListener(
        private val viewModel: ViewModel?,
        private val url: String,
        private val name: String
    ) : Preference.OnPreferenceClickListener {
        /**
         * The view model is cast to SettingsViewModel at click time, so another type, or null,
         * throws then rather than when the listener is bound. Returning true marks the click as
         * handled.
         */
        override fun onPreferenceClick(preference: Preference): Boolean {
            (viewModel as SettingsViewModel).openExternalLink(url, name)
            return true
        }
    }
}
