/*
 * Sealed base for the actions the paywall view model emits.
 */
package com.elnoro.phoenix.ema.viewmodel.paywall

sealed class PaywallAction
