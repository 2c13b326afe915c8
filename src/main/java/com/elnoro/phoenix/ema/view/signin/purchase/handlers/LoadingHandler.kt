/*
 * Fades a fragment's loading indicator in or out according to an optional flag, and an empty
 * option leaves it as it is. Only the Fragment side of the Either is handled. The visibility
 * checks turn a repeated show or hide into a no-op while the indicator is already in that state.
 */
package com.elnoro.phoenix.ema.view.signin.purchase.handlers

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import arrow.core.Either
import arrow.core.Option
import com.elnoro.phoenix.ema.ResourceIds
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.util.common.hideFragmentSoftKeyboard

object LoadingHandler {

    fun <V : BaseViewModel> handleLoading(
        showLoading: Option<Boolean>,
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        context.map { fragment ->
            showLoading.map { progress ->
                updateLoading(fragment, progress)
                fragment
            }
        }
    }

    private fun updateLoading(fragment: Fragment, shouldShow: Boolean) =
        if (shouldShow) showLoading(fragment) else hideLoading(fragment)

    private fun showLoading(fragment: Fragment) {
        val loadingIndicator = fragment.view!!.findViewById<FrameLayout>(ResourceIds.loading_indicator)
        // Starting only from GONE keeps a repeated show from restarting the fade-in. Only in that
        // case is the soft keyboard hidden.
        if (loadingIndicator.visibility == View.GONE) {
            hideFragmentSoftKeyboard(fragment)
            // Alpha is set to zero before the view becomes visible, so it fades in rather than
            // flashing at full opacity.
            fragment.view!!.findViewById<FrameLayout>(ResourceIds.loading_indicator).let { view ->
                view.setAlpha(0.0f)
                view.setVisibility(View.VISIBLE)
                // Clearing the listener drops any end listener that hideLoading left on this
                // view's animator. Otherwise that listener could set the indicator GONE when this
                // fade-in ends.
                view.animate().alpha(1.0f).setListener(null)
            }
        }
    }

    // Fades the indicator out and hides it afterwards if the fragment is still attached
    private fun hideLoading(fragment: Fragment) {
        val loadingIndicator = fragment.view!!.findViewById<FrameLayout>(ResourceIds.loading_indicator)
        // The view stays VISIBLE while it fades out and becomes GONE only when the animation ends.
        if (loadingIndicator.visibility == View.VISIBLE) {
            fragment.view!!.findViewById<FrameLayout>(ResourceIds.loading_indicator).animate()
                .alpha(0.0f)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // The fragment may have been detached by the time the fade ends. A null
                        // context then skips the hiding, and view may also be null.
                        if (fragment.context != null) {
                            fragment.view?.findViewById<FrameLayout>(ResourceIds.loading_indicator)?.visibility = View.GONE
                        }
                    }
                })
        }
    }

}
