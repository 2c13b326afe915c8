/*
 * Resets the sign-in form. It acts only when the context holds a Fragment and the flag is
 * Some(true): both credential fields are then overwritten from a string resource, and the view
 * model's field errors are cleared. An Activity context, a None flag or Some(false) changes
 * nothing.
 */
package com.elnoro.phoenix.ema.view.signin.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import arrow.core.Option
import com.google.android.material.textfield.TextInputEditText
import com.elnoro.phoenix.ema.ResourceIds
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.viewmodel.signin.SignInViewModel
import com.miamiherald.droid.dolphinsfball.R

object ClearCredentialsHandler {

    fun <V : BaseViewModel> handleClearCredentials(
        shouldClearCredentials: Option<Boolean>,
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        // Either.map runs only for the Right (Fragment) case, and the fragment it returns is
        // discarded.
        context.map { fragment ->
            shouldClearCredentials.map { shouldClear ->
                clearCredentials(
                    fragment,
                    shouldClear,
                    viewModel
                )
                fragment
            }
        }
    }

    private fun <V : BaseViewModel> clearCredentials(
        fragment: Fragment,
        shouldClear: Boolean,
        viewModel: V
    ) {
        // The view model must be a SignInViewModel, or the cast below throws. requireView also
        // throws if the fragment's view no longer exists.
        if (shouldClear) {
            fragment.requireView().findViewById<TextInputEditText>(ResourceIds.signinEmailAddressField)
                .setText(R.string.empty_string)
            fragment.requireView().findViewById<TextInputEditText>(ResourceIds.signinPasswordField)
                .setText(R.string.empty_string)

            (viewModel as SignInViewModel).clearFieldErrors()
        }
    }
}
