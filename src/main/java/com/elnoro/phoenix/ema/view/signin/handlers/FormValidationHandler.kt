/*
 * Copies validation results from SignInFormData onto the email and password TextInputLayouts of a
 * fragment. handleSignInFormData acts only for the Fragment side of the context and only when form
 * data is present. applyFormData then handles each field's error option on its own. An
 * ErrorMessage shows its message and EmptyError removes any shown error. None, or any other value,
 * leaves that layout as it was, and viewModel is never read.
 */
package com.elnoro.phoenix.ema.view.signin.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import arrow.core.Option
import com.google.android.material.textfield.TextInputLayout
import com.elnoro.phoenix.ema.ResourceIds
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.viewmodel.signin.EmptyError
import com.elnoro.phoenix.ema.viewmodel.signin.ErrorMessage
import com.elnoro.phoenix.ema.viewmodel.signin.SignInFormData

object FormValidationHandler {

    fun <V : BaseViewModel> handleSignInFormData(
        formData: Option<SignInFormData>,
        context: Either<Activity, Fragment>,
        viewModel: V,
    ) {
        // Either.map skips Activity contexts entirely.
        context.map { fragment ->
            formData.map { data ->
                applyFormData(fragment, data)
            }
            fragment
        }
    }

    private fun applyFormData(
        fragment: Fragment,
        formData: SignInFormData,
    ) {
        // None here means no change for the email field, which differs from Some(EmptyError): that
        // one actively clears the shown error.
        formData.emailError.map {
            // ErrorMessage is matched by type and EmptyError by equality. For example,
            // Some(ErrorMessage(m)) sets the layout error to m, and a later Some(EmptyError) sets
            // it back to null.
            if (it is ErrorMessage) {
                val emailLayout =
                    fragment.requireView().findViewById<TextInputLayout>(ResourceIds.emailInputLayout)
                emailLayout.error = it.message
            } else if (it == EmptyError) {
                val emailLayout =
                    fragment.requireView().findViewById<TextInputLayout>(ResourceIds.emailInputLayout)
                emailLayout.error = null
            }
        }
        // Same rules as for the email field, applied to the password layout, and decided
        // independently of the email result.
        formData.passwordError.map {
            if (it is ErrorMessage) {
                val passwordLayout =
                    fragment.requireView().findViewById<TextInputLayout>(ResourceIds.passwordInputLayout)
                passwordLayout.error = it.message
            } else if (it == EmptyError) {
                val passwordLayout =
                    fragment.requireView().findViewById<TextInputLayout>(ResourceIds.passwordInputLayout)
                passwordLayout.error = null
            }
        }
    }
}
