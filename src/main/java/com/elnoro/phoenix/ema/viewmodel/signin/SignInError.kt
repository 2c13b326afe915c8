/*
 * Sealed root of sign-in errors, extended by EmptyError and ErrorMessage.
 */
package com.elnoro.phoenix.ema.viewmodel.signin

sealed class SignInError
