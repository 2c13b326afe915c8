/*
 * Opens the sign-in screen, with fromCasp set, from a fragment when a SignInAction is handled,
 * launching it for a result under request code 1.
 */
package com.elnoro.phoenix.ema.view.createaccountstoppanel.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.signin.SignInActivity
import com.elnoro.phoenix.ema.viewmodel.paywall.SignInAction

object OpenSignInHandler : ViewHandler<SignInAction> {
    override fun <V : BaseViewModel> SignInAction.perform(context: Either<Activity, Fragment>, viewModel: V) {
        // Only a Fragment (the Right side) reaches this block; an Activity, or a fragment whose
        // context is null, starts nothing.
        context.map {
            it.context?.apply {
                // Request code 1 differs from the create-account handler's 2, so the two launches
                // can be told apart in the fragment's result callback.
                it.startActivityForResult(
                    SignInActivity.createIntent(this, fromCasp = true),
                    1
                )
            }
        }
    }
}
