package com.jalvivo.rxbilling.client

import com.android.billingclient.api.Purchase

/**
 * Stand-in for RxBilling's purchases update (the library is not served by any registry): the
 * response code and purchases that Play billing reports after a purchase flow.
 */
data class PurchasesUpdate(val code: Int, val purchases: List<Purchase>)
