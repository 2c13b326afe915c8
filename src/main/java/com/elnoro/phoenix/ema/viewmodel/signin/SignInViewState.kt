/*
 * Immutable snapshot of the sign-in screen. Most fields are Options that default to None, so an
 * unset flag or payload is told apart from an explicit false or empty value. Dialog flags,
 * navigation targets, form errors, account lookup data and Twitter token data sit side by side in
 * one value.
 */
package com.elnoro.phoenix.ema.viewmodel.signin

import arrow.core.None
import arrow.core.Option
import arrow.core.getOrElse
import com.elnoro.phoenix.ema.domain.config.subscriptions.SubscriptionConfig
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.util.ui.AlertDialogContent
import com.elnoro.phoenix.ema.viewmodel.signin.accountlookup.AccountLookupFormData

/**
 * fromCASP is a plain Boolean defaulting to false and dialogContent is nullable, so neither
 * follows the Option convention of the other fields.
 */
data class SignInViewState(
    val fromCASP: Boolean = false,
    val subscriptionsState: Option<SubscriptionConfig> = None,
    val isLoading: Option<Boolean> = None,
    val shouldShowAccountNotFoundDialog: Option<Boolean> = None,
    val signInFormData: Option<SignInFormData> = None,
    val shouldClearCredentials: Option<Boolean> = None,
    val shouldShowResetPasswordPage: Option<Boolean> = None,
    val shouldShowConflictErrorDialog: Option<Boolean> = None,
    val shouldShowGoogleSignInDialog: Option<Boolean> = None,
    val shouldShowFacebookSignInDialog: Option<Boolean> = None,
    val shouldNavigateToSettings: Option<Pair<Option<Boolean>, Option<User>>> = None,
    val shouldNavigateToSubscribe: Option<Boolean> = None,
    val shouldShowTwitterSignInDialog: Option<Boolean> = None,
    val shouldShowLostEntitlementsErrorDialog: Option<Boolean> = None,
    val shouldOpenEmailClient: Option<Boolean> = None,
    val accountLookupFormData: Option<AccountLookupFormData> = None,
    val dialogContent: AlertDialogContent? = null,
    val twitterSecretData: Option<TwitterSecretData> = None
) {
    /**
     * Computed once per instance from subscriptionsState: it is an empty string when the state is
     * None or its marketUrl is None. As a body property it is left out of equals, hashCode and
     * toString, but copy recomputes it.
     */
    val marketUrl: String = subscriptionsState.flatMap(SubscriptionConfig::marketUrl).getOrElse { "" }
}
