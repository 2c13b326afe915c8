/*
 * Holds per-field sign-in errors; None on a field means no error.
 */
package com.elnoro.phoenix.ema.viewmodel.signin

import arrow.core.None
import arrow.core.Option

data class SignInFormData(
        val emailError: Option<SignInError> = None,
        val passwordError: Option<SignInError> = None
)
