/*
 * Shows the stop-paywall sign-in screen. newInstance stores an optional analytics payload in the
 * arguments. onCreateView inflates the binding, gives that payload to a StopPaywallViewModel built
 * for the standard paywall type, and sends the view model's navigation events to
 * handleFragmentViewData. Sign-in results come back through onActivityResult and go to a view
 * model shared with the host activity.
 */
package com.elnoro.phoenix.ema.view.paywall

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.elnoro.phoenix.ema.binding.PaywallSignInBinding
import com.elnoro.phoenix.ema.domain.analytics.NewsAnalyticsPayload
import com.elnoro.phoenix.ema.paywall.PaywallEvent
import com.elnoro.phoenix.ema.paywall.StopPaywallViewModel
import com.elnoro.phoenix.ema.util.common.handleFragmentViewData
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.storyDetail.SharedStoryDetailViewModel
import com.miamiherald.droid.dolphinsfball.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class StopPaywallFragment : Fragment() {

  companion object {
    fun newInstance(payload: NewsAnalyticsPayload?): StopPaywallFragment {
      return StopPaywallFragment().apply {
        // A null payload can be stored here; onCreateView replaces a missing value with a default
        // NewsAnalyticsPayload.
        arguments = Bundle().apply { putParcelable("key_news_info", payload) }
      }
    }
  }

  /**
   * parametersOf hands the paywall type to the Koin definition that builds this fragment-scoped
   * view model.
   */
  private val stopPaywallViewModel: StopPaywallViewModel by viewModel { parametersOf(StopPaywallViewModel.PaywallType.StandardPaywall) }
  /**
   * Scoped to the host activity, so other fragments there see the same sign-in result.
   */
  private val sharedStoryDetailViewModel by sharedViewModel<SharedStoryDetailViewModel>()

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    when (requestCode) {
      // Only request code 1 is routed to the shared view model; every other code goes to the
      // superclass.
      1 -> {
        sharedStoryDetailViewModel.onSignInResult(resultCode, data)
      }
      else -> super.onActivityResult(requestCode, resultCode, data)
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    // attachToParent is false because the fragment manager adds the returned root view itself.
    val binding = DataBindingUtil.inflate<PaywallSignInBinding>(
      inflater,
      R.layout.fragment_stop_paywall, container, false
    )

    // Observing through viewLifecycleOwner stops event delivery when the view is destroyed, even
    // if the fragment lives on.
    stopPaywallViewModel.navigationEvents.observe(
      viewLifecycleOwner,
      Observer {
        // A null event is ignored.
        val fragmentViewData = it ?: return@Observer
        // The pair's first value is the view data and its second is the handler that acts on it.
        handleFragmentViewData(
          this@StopPaywallFragment,
          fragmentViewData.first,
          fragmentViewData.second as ViewHandler<PaywallEvent>,
          viewModel = stopPaywallViewModel
        )
      }
    )

    stopPaywallViewModel.apply {
      updateNewsInfo(arguments?.getParcelable<NewsAnalyticsPayload>("key_news_info") ?: NewsAnalyticsPayload())
      // The layout's binding expressions read this view model.
      binding.viewModel = this
    }

    return binding.root
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
