/*
 * Shows or hides the fragment's no-connection banner from two flags. It also wires the banner's
 * close button to hide the banner again and ask the purchase view model to show sign-in.
 */
package com.elnoro.phoenix.ema.view.signin.purchase.handlers

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.miamiherald.droid.dolphinsfball.R
import com.elnoro.phoenix.ema.ResourceIds
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.viewmodel.signin.purchase.PurchaseViewModel

object DisplayNetworkErrorHandler {

    fun <V: BaseViewModel> handleDisplayNetworkError(
        hasShownError: Boolean,
        shouldShowError: Boolean,
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        // map acts only on the right (Fragment) branch, so the lambda's activity is that fragment
        // and an Activity context does nothing. The banner is shown only when the error is wanted
        // and not yet shown; for example, hasShownError=true with shouldShowError=true hides it.
        context.map { activity ->
            if (!hasShownError && shouldShowError) {
                // Null when the view model is another type; the close button then only hides the
                // banner.
                val purchaseViewModel = viewModel as? PurchaseViewModel
                activity.view!!.findViewById<TextView>(ResourceIds.noConnectionTextView)
                    .text = activity.getString(R.string.no_connection_detected)
                // Closing the banner hides it and notifies the purchase view model
                activity.view!!.findViewById<View>(ResourceIds.noConnectionItem)
                    .findViewById<ImageView>(R.id.noConnectionCloseButton)?.setOnClickListener {
                        activity.view!!.findViewById<View>(ResourceIds.noConnectionItem)
                            ?.visibility = View.GONE
                        purchaseViewModel?.showSignIn()
                    }
                // Made visible only after its text and close listener are set.
                activity.view!!.findViewById<View>(ResourceIds.noConnectionItem)?.apply {
                    visibility = View.VISIBLE
                }
            } else {
                activity.view!!.findViewById<View>(ResourceIds.noConnectionItem)?.apply {
                    visibility = View.GONE
                }
            }
        }
    }
}
