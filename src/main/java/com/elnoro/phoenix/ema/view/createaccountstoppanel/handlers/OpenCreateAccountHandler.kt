/*
 * Opens the account-creation screen from a fragment when a CreateAccountAction is handled,
 * launching it for a result under request code 2.
 */
package com.elnoro.phoenix.ema.view.createaccountstoppanel.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.signin.createaccount.CreateAccountActivity
import com.elnoro.phoenix.ema.viewmodel.paywall.CreateAccountAction

object OpenCreateAccountHandler : ViewHandler<CreateAccountAction> {
    override fun <V : BaseViewModel> CreateAccountAction.perform(context: Either<Activity, Fragment>, viewModel: V) {
        // Either.map runs only on the Right side, so an Activity context does nothing; a fragment
        // with no attached context (null) starts nothing either.
        context.map {
            it.context?.apply {
                it.startActivityForResult(
                    CreateAccountActivity.createIntent(this),
                    2
                )
            }
        }
    }
}
