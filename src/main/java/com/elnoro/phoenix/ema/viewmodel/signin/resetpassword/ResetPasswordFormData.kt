/*
 * Holds the reset form's email validation result; None means no result has been set.
 */
package com.elnoro.phoenix.ema.viewmodel.signin.resetpassword

import arrow.core.None
import arrow.core.Option
import com.elnoro.phoenix.ema.viewmodel.signin.SignInError

data class ResetPasswordFormData(val emailError: Option<SignInError> = None)
