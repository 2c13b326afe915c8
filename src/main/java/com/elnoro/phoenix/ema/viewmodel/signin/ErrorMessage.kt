package com.elnoro.phoenix.ema.viewmodel.signin

/**
 * Error that carries text for display; message is shown as given.
 */
data class ErrorMessage(val message: String) : SignInError()
