/*
 * Shows the subscriber-only paywall. It inflates the layout, binds it to a stop paywall view model
 * built for the SubscriberOnlyPaywall type, and passes each navigation event to the ViewHandler
 * that comes with it. The story payload arrives in the arguments under "key_news_info", put there
 * by newInstance, and is given to the view model in onCreateView. A sign-in result with request
 * code 1 goes to the story detail view model that is shared with the host activity.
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

/**
 * The paywall of a subscriber-only story: the stop paywall's sign-in and subscribe actions, tracked
 * as the subscriber-only paywall.
 */
class SubscriberOnlyPaywallFragment : Fragment() {

  companion object {
    fun newInstance(payload: NewsAnalyticsPayload?): SubscriberOnlyPaywallFragment {
      return SubscriberOnlyPaywallFragment().apply {
        // The payload may be null. onCreateView then uses an empty payload.
        arguments = Bundle().apply { putParcelable("key_news_info", payload) }
      }
    }
  }

  /**
   * The parameter becomes the type argument of the StopPaywallViewModel definition in the Koin
   * module.
   */
  private val stopPaywallViewModel: StopPaywallViewModel by viewModel { parametersOf(StopPaywallViewModel.PaywallType.SubscriberOnlyPaywall) }
  /**
   * This instance is scoped to the host activity, so the sign-in result reaches the story detail
   * screen.
   */
  private val sharedStoryDetailViewModel by sharedViewModel<SharedStoryDetailViewModel>()

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    when (requestCode) {
      // 1 is the request code that OpenSignInPageHandler starts sign-in with.
      1 -> sharedStoryDetailViewModel.onSignInResult(resultCode, data)
      else -> super.onActivityResult(requestCode, resultCode, data)
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    val binding = DataBindingUtil.inflate<PaywallSignInBinding>(
      inflater,
      R.layout.fragment_subscriber_only_paywall, container, false
    )

    // Each event is a pair: the data, then the handler that acts on it. Observing with the view's
    // lifecycle stops delivery once the view is destroyed.
    stopPaywallViewModel.navigationEvents.observe(
      viewLifecycleOwner,
      Observer {
        // A null event is ignored.
        val fragmentViewData = it ?: return@Observer
        // The handler's type argument is not checked at runtime.
        @Suppress("UNCHECKED_CAST")
        handleFragmentViewData(
          this@SubscriberOnlyPaywallFragment,
          fragmentViewData.first,
          fragmentViewData.second as ViewHandler<PaywallEvent>,
          viewModel = stopPaywallViewModel
        )
      }
    )

    stopPaywallViewModel.apply {
      updateNewsInfo(arguments?.getParcelable<NewsAnalyticsPayload>("key_news_info") ?: NewsAnalyticsPayload())
      binding.viewModel = this
    }

    return binding.root
  }
}
