package com.elnoro.phoenix.ema.viewmodel.signin

/**
 * Error that carries text for display; msg is shown as given.
 */
data class ErrorMessage(val msg: String) : SignInError()
