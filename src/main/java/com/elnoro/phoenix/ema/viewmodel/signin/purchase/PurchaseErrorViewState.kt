/*
 * Holds two purchase error flags, both false by default.
 */
package com.elnoro.phoenix.ema.viewmodel.signin.purchase

data class PurchaseErrorViewState(
  val hasShownError: Boolean = false,
  val missingConnection: Boolean = false
)
