/*
 * Singleton action emitted with OpenSignInHandler when sign-in is clicked.
 */
package com.elnoro.phoenix.ema.viewmodel.paywall

object SignInAction: PaywallAction()
