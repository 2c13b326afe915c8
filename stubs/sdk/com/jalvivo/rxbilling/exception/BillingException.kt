package com.jalvivo.rxbilling.exception

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult

/**
 * Stand-in for RxBilling's error (the library is not served by any registry): a Play billing
 * response other than OK, with its own type when billing is unavailable on the device.
 */
open class BillingException(val responseCode: Int, message: String) : Exception("$responseCode: $message") {

    class BillingUnavailableException(message: String) :
        BillingException(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, message)

    companion object {
        fun from(result: BillingResult): BillingException =
            if (result.responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                BillingUnavailableException(result.debugMessage)
            } else {
                BillingException(result.responseCode, result.debugMessage)
            }
    }
}
