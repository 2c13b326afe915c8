/*
 * Snapshot of the purchase screen: market and legal URLs, products paired with their SkuDetails,
 * an optional dialog, and flags held as Option so that None (never set) stays distinct from
 * Some(false).
 */
package com.elnoro.phoenix.ema.viewmodel.signin.purchase

import arrow.core.None
import arrow.core.Option
import arrow.core.getOrElse
import com.android.billingclient.api.SkuDetails
import com.elnoro.phoenix.ema.domain.config.subscriptions.Product
import com.elnoro.phoenix.ema.util.ui.AlertDialogContent

data class PurchaseViewState(
  val marketName: String = "",
  val marketUrl: String = "",
  val termsOfUseUrl: String = "",
  val privacyPolicyUrl: String = "",
  val products: List<Pair<Product, SkuDetails>> = listOf(),
  val shouldDismiss: Option<Boolean> = None,
  val shouldShowCreateAccount: Option<Boolean> = None,
  val shouldShowSettings: Option<Boolean> = None,
  val dialogContent: AlertDialogContent? = null,
  val isLoading: Option<Boolean> = None,
  val isPurchaseSynced: Option<Boolean> = None
) {
  /**
   * Both None and Some(false) read as not loading here, so callers get a plain Boolean.
   */
  fun getIsLoadingValue() = isLoading.getOrElse { false }
}
