package com.elnoro.phoenix.ema.view.signin.reset.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import arrow.core.Option
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.util.common.hideActivitySoftKeyboard
import com.elnoro.phoenix.ema.view.signin.accountlookup.AccountLookupActivity
import com.elnoro.phoenix.ema.viewmodel.signin.resetpassword.ResetPasswordViewModel

/**
 * Handles view interactions related to account lookup.
 */
object AccountLookupViewHandler {

    /**
     * Handle the view required to lookup an account.
     *
     * @param shouldShowAccountLookupView Optionally indicates if the account lookup view should be shown.
     * @param context The context from which this is called.
     * @param viewModel The [BaseViewModel] backing this view.
     */
    fun <V: BaseViewModel> handleAccountLookupPage(
            shouldShowAccountLookupView: Option<Boolean>,
            context: Either<Activity, Fragment>,
            viewModel: V)
    {
        // Only the Activity side of the Either is handled, so nothing happens when this view is
        // hosted in a Fragment.
        context
                .mapLeft { activity ->
                    shouldShowAccountLookupView.map { shouldShowAccountLookup ->
                        if (shouldShowAccountLookup) {
                            // The same activity serves as both the starting source and the context
                            // for building the intent.
                            startAccountLookup(activity, activity, viewModel)
                        }
                        activity
                    }
                }
    }

}

/**
 * Hides the keyboard of the [source], starts the account lookup activity from [source] with an
 * intent built from [context], and hides the account lookup in the [ResetPasswordViewModel].
 */
private fun <V: BaseViewModel> startAccountLookup(
        source: Activity,
        context: Activity, viewModel: V)
{
    // The keyboard is hidden before the new activity starts, so it is not left showing over the
    // lookup screen.
    hideActivitySoftKeyboard(source)
    source.startActivity(AccountLookupActivity.newIntent(context))
    (viewModel as ResetPasswordViewModel).hideAccountLookup()
}
