package com.elnoro.phoenix.ema.view.signin.reset.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import arrow.core.Option
import com.google.android.material.textfield.TextInputLayout
import com.miamiherald.droid.dolphinsfball.R
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.viewmodel.signin.EmptyError
import com.elnoro.phoenix.ema.viewmodel.signin.ErrorMessage
import com.elnoro.phoenix.ema.viewmodel.signin.resetpassword.ResetPasswordFormData

/**
 * Handles setting the error on the data form.
 */
object FormDataHandler {

    /**
     * Handle any existing form data for the reset password view.
     *
     * At the moment this is just updating any existing error.
     *
     * @param resetPasswordFormData Any existing form data.
     * @param context Determines if the view is being used as a full page or dialog box.
     * @param viewModel ViewModel associated with this view.
     */
    fun <V: BaseViewModel> handleFormData(
            resetPasswordFormData: Option<ResetPasswordFormData>,
            context: Either<Activity, Fragment>,
            viewModel: V) {
        // Form errors are bound only for the Fragment side of the Either; an Activity context
        // skips them.
        context
                .map { fragment ->
                    fragment.apply {
                        resetPasswordFormData.map {
                            // Passing the fragment as this keeps the binding on the hosting
                            // fragment rather than on the Option.
                            bindFormData(this, it)
                        }
                    }
                }
    }

    /**
     * Binds the form data to the current views.
     *
     * @param fragment Reference to the [Fragment] with the UI form data.
     * @param data The [ResetPasswordFormData] containing form information.
     */
    private fun bindFormData(fragment: Fragment, data: ResetPasswordFormData): ResetPasswordFormData {
        data.emailError.map {
            when (it) {
                is ErrorMessage -> {
                    // The view must already be created here, since the non-null assertion throws
                    // if the fragment has no view yet.
                    fragment.view!!.findViewById<TextInputLayout>(R.id.emailInputLayout).error = it.message
                }
                // EmptyError clears any earlier message instead of leaving a stale error on the
                // email field.
                EmptyError -> {
                    fragment.view!!.findViewById<TextInputLayout>(R.id.emailInputLayout).error = null
                }
            }
        }
        return data
    }
}
