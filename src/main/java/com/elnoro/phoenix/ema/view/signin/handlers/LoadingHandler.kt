/*
 * Shows or hides a loading overlay on the sign-in fragment with an alpha fade. handleLoading
 * ignores Activity contexts and a None flag. It sends Some(true) to showLoadingIndicator and
 * Some(false) to hideLoadingIndicator. Each of these checks the overlay's current visibility
 * first, so repeating the same flag does nothing. While loading, the print-subscriber panel's
 * elevation drops to a zero-dp dimension, and it is restored on hide. The overlay only becomes
 * GONE when HideOnEndListener runs at the end of the fade-out.
 */
package com.elnoro.phoenix.ema.view.signin.handlers

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import arrow.core.Either
import arrow.core.Option
import com.google.android.material.textfield.TextInputEditText
import com.elnoro.phoenix.ema.ResourceIds
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.util.common.applyElevation
import com.elnoro.phoenix.ema.util.common.hideFragmentSoftKeyboard
import com.miamiherald.droid.dolphinsfball.R

object LoadingHandler {

    fun <V : BaseViewModel> handleLoading(
        showLoading: Option<Boolean>,
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        context.map { fragment ->
            showLoading.map { shouldShow ->
                setLoading(fragment, shouldShow)
                fragment
            }
        }
    }

    private fun setLoading(fragment: Fragment, shouldShow: Boolean) {
        if (shouldShow) {
            showLoadingIndicator(fragment)
        } else {
            hideLoadingIndicator(fragment)
        }
    }

    private fun showLoadingIndicator(fragment: Fragment) {
        val loadingIndicator =
            fragment.requireView().findViewById<FrameLayout>(ResourceIds.loading_indicator)
        // Acts only when the overlay is GONE, so a second show request while it is already visible
        // does nothing.
        if (loadingIndicator.visibility == View.GONE) {
            // Focus is taken off both fields and the soft keyboard is hidden before the overlay
            // covers the form.
            fragment.requireView().findViewById<TextInputEditText>(ResourceIds.signinEmailAddressField)
                .clearFocus()
            fragment.requireView().findViewById<TextInputEditText>(ResourceIds.signinPasswordField)
                .clearFocus()

            hideFragmentSoftKeyboard(fragment)

            val printSubscriberLinearLayout =
                fragment.requireView().findViewById<LinearLayout>(ResourceIds.printSubscriberLinearLayout)
            // Elevation is lowered here and set back to the panel's own dimension in
            // hideLoadingIndicator.
            applyElevation(printSubscriberLinearLayout, R.dimen.common_0dp_dimen)

            with(fragment.requireView().findViewById<FrameLayout>(ResourceIds.loading_indicator)) {
                // Starting from alpha 0 and animating to 1 fades the overlay in. The view's
                // animator keeps its listener between animate() calls, so setListener(null)
                // removes a HideOnEndListener left by an earlier fade-out that would otherwise
                // mark the overlay GONE at the end.
                alpha = 0.0f
                visibility = View.VISIBLE
                animate().alpha(1.0f).setListener(null)
            }
        }
    }

    private fun hideLoadingIndicator(fragment: Fragment) {
        // Only a VISIBLE overlay is faded out, and its visibility stays VISIBLE until the fade
        // ends.
        if (fragment.requireView()
                .findViewById<FrameLayout>(ResourceIds.loading_indicator).visibility == View.VISIBLE
        ) {
            val printSubscriberLinearLayout =
                fragment.requireView().findViewById<LinearLayout>(ResourceIds.printSubscriberLinearLayout)
            applyElevation(
                printSubscriberLinearLayout,
                R.dimen.sign_in_print_subscription_panel_elevation
            )

            // Fading to alpha 0 only makes the overlay transparent. The listener then sets it
            // GONE, which is the state showLoadingIndicator checks for.
            fragment.requireView().findViewById<FrameLayout>(ResourceIds.loading_indicator)
                .animate()
                .alpha(0.0f)
                .setListener(HideOnEndListener(fragment))
        }
    }

    // Hides the loading indicator once the fade-out ends, if the fragment is still attached
    class HideOnEndListener(private val fragment: Fragment) : AnimatorListenerAdapter() {
        /**
         * Invoked when the fade-out finishes. The fragment may have been detached or lost its view
         * by then, so both are checked before touching the overlay.
         */
        override fun onAnimationEnd(animation: Animator) {
            // A null context means the fragment is detached, so the end callback skips the update;
            // so does a view already torn down.
            if (fragment.context != null) {
                val loadingIndicator =
                    fragment.view?.findViewById<FrameLayout>(ResourceIds.loading_indicator)
                loadingIndicator?.visibility = View.GONE
            }
        }
    }
}
