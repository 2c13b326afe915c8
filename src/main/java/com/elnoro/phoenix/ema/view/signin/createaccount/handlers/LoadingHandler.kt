/*
 * Switches the create-account screen between a loading state and its content by showing or hiding
 * views in the fragment's layout. handleLoading unwraps the Fragment and the optional flag, and
 * updateLoadingState then either fades the spinner in or fades it out. Both paths look up views
 * through fragment.view!!, so they must run while the fragment's view exists.
 */
package com.elnoro.phoenix.ema.view.signin.createaccount.handlers

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import arrow.core.Either
import arrow.core.Option
import com.miamiherald.droid.dolphinsfball.R
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.util.common.hideFragmentSoftKeyboard

object LoadingHandler {

  internal fun <V : BaseViewModel> handleLoading(
    showLoading: Option<Boolean>,
    context: Either<Activity, Fragment>,
    viewModel: V
  ) {
    // Only the Right (Fragment) side is handled. An Activity or a None flag leaves every view
    // untouched.
    context.map { fragment ->
      showLoading.map { showLoading ->
        updateLoadingState(fragment, showLoading)
        fragment
      }
    }
  }

  private fun updateLoadingState(fragment: Fragment, showLoading: Boolean) {
    when (showLoading) {
      true -> showLoadingIndicator(fragment)
      false -> showContent(fragment)
    }
  }

  private fun showContent(fragment: Fragment) {
    // retrieve loading view and animate out if its visible
    val loadingIndicator = fragment.view!!.findViewById<FrameLayout>(R.id.loading_indicator)
    if (loadingIndicator.visibility == View.VISIBLE) {
      fragment.view!!.findViewById<FrameLayout>(
        R.id.loading_indicator
      ).animate().alpha(0f).setListener(object : AnimatorListenerAdapter() {
        // This runs when the fade finishes, which may be after the fragment has detached, so the
        // context check and safe calls skip hiding the spinner in that case.
        override fun onAnimationEnd(animation: Animator) {
          if (fragment.context != null) {
            fragment.view?.findViewById<FrameLayout>(
              R.id.loading_indicator
            )?.visibility = View.GONE
          }
        }
      })
    }

    val scrollView = fragment.view!!.findViewById<NestedScrollView>(R.id.nestedScrollView)
    if (scrollView.visibility == View.GONE) {
      fragment.view!!.findViewById<NestedScrollView>(
        R.id.nestedScrollView
      ).visibility = View.VISIBLE
    }

    val loginFooter =
      fragment.view!!.findViewById<LinearLayout>(R.id.signInFooterLinearLayout)
    if (loginFooter.visibility == View.GONE) {
      fragment.view!!.findViewById<LinearLayout>(
        R.id.signInFooterLinearLayout
      ).visibility = View.VISIBLE
    }
  }

  private fun showLoadingIndicator(fragment: Fragment) {
    val loadingIndicator = fragment.view!!.findViewById<FrameLayout>(R.id.loading_indicator)
    // The whole fade-in is skipped when the spinner is already showing, so repeated true flags
    // don't restart it.
    if (loadingIndicator.visibility == View.GONE) {

      /**
       * Ensure keyboard is hidden before the loading spinner animates in
       */
      hideFragmentSoftKeyboard(fragment)

      // Alpha is reset to 0 before the view becomes visible, so the following animation fades it
      // in from fully transparent.
      fragment.view!!.findViewById<FrameLayout>(
        R.id.loading_indicator
      ).alpha = 0f
      fragment.view!!.findViewById<FrameLayout>(
        R.id.loading_indicator
      ).visibility = View.VISIBLE
      // Clearing the listener removes the one set by showContent. The view's animator would
      // otherwise keep that listener and hide the spinner again when this fade-in ends.
      fragment.view!!.findViewById<FrameLayout>(
        R.id.loading_indicator
      ).animate().alpha(1f).setListener(null)
    }

    val loginFooter =
      fragment.view!!.findViewById<LinearLayout>(R.id.signInFooterLinearLayout)
    // The sign-in footer is hidden while loading and shown again by showContent.
    if (loginFooter.visibility == View.VISIBLE) {
      fragment.view!!.findViewById<LinearLayout>(
        R.id.signInFooterLinearLayout
      ).visibility = View.GONE
    }
  }
}
