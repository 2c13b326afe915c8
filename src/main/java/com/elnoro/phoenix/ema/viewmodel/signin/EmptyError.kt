/*
 * Singleton sign-in error that carries no message text, unlike ErrorMessage.
 */
package com.elnoro.phoenix.ema.viewmodel.signin

object EmptyError : SignInError()
