package com.elnoro.phoenix.ema.view.paywall.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.paywall.OpenSignInPage
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.signin.SignInActivity

/**
 * Opens sign-in from the paywall fragment. Request code 1 brings the result back to the paywall
 * fragment's onActivityResult.
 */
class OpenSignInPageHandler : ViewHandler<OpenSignInPage> {
    /**
     * Only the fragment side of the Either acts; with an activity, or a fragment whose context is
     * null, nothing opens.
     */
    override fun <V : BaseViewModel> OpenSignInPage.perform(context: Either<Activity, Fragment>, viewModel: V) {
        context.map { fragment ->
            fragment.context?.let { fragment.startActivityForResult(SignInActivity.createIntent(it), 1) }
        }
    }
}
