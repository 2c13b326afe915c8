package com.elnoro.phoenix.ema.view.signin.handlers

import android.app.Activity
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import arrow.core.Either
import arrow.core.Option
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.util.common.hideActivitySoftKeyboard
import com.elnoro.phoenix.ema.view.signin.reset.ResetPasswordActivity
import com.elnoro.phoenix.ema.viewmodel.signin.SignInViewModel

object ShowResetPasswordPageHandler {

    /**
     * Will handle launching the view with the correct context of the reset password page, if the wrapped
     * value is `true`
     *
     * @param shouldShowConflictErrorDialog An [Option] that may or may not hold a [Boolean] value. The wrapped [Boolean] indicates
     * if the reset password page should be opened or not.
     * @param context The context that is associated with the sign-in page.
     * @param viewModel The [SignInViewModel] instance
     */
    fun <V : BaseViewModel> handleResetPasswordPage(
        shouldShowConflictErrorDialog: Option<Boolean>,
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        // Only the activity side of the context is handled, so a fragment context never opens the
        // page. False or an empty option does nothing.
        context.mapLeft { activity ->
            shouldShowConflictErrorDialog.map {
                if (it) {
                    activity.openResetPasswordPage(activity, viewModel)
                }
            }
        }
    }

    /**
     * Opens the reset password page and clears the error state of the [SignInViewModel].
     *
     * @param activity The activity that is attached to the current view
     * @param viewModel [SignInViewModel] to clear the error state of the view.
     */
    private fun <V : BaseViewModel> Activity.openResetPasswordPage(
        activity: Activity,
        viewModel: V
    ) {
        // The keyboard is hidden before leaving so it does not stay over the new page.
        hideActivitySoftKeyboard(this)

        startActivity(
            ResetPasswordActivity.newIntent(activity),
            ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle()
        )

        (viewModel as SignInViewModel).clearEntitlementError()
    }
}
