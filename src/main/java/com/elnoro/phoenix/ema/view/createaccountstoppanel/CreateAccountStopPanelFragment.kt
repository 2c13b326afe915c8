/*
 * Shows a stop panel driven by a PaywallViewModel through a data-bound layout. newInstance stores
 * a market name and a story id in the arguments. onCreateView binds the market name as the panel
 * text, gives the view model to the layout as its action target, sends each emitted action pair to
 * handleFragmentViewData, and then passes the story id on. Results of the sign-in and stop-panel
 * requests go to the SharedStoryDetailViewModel shared with the host activity.
 */
package com.elnoro.phoenix.ema.view.createaccountstoppanel

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.elnoro.phoenix.ema.viewmodel.paywall.PaywallAction
import com.elnoro.phoenix.ema.viewmodel.paywall.PaywallViewModel
import com.elnoro.phoenix.ema.binding.AbstractStopPanelBinding
import com.elnoro.phoenix.ema.util.common.handleFragmentViewData
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.storyDetail.SharedStoryDetailViewModel
import com.miamiherald.droid.dolphinsfball.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class CreateAccountStopPanelFragment : Fragment() {

    companion object {

        /**
         * The argument keys written here must match those read in onCreateView. Otherwise the
         * panel text falls back to an empty string and the story id to an empty string.
         */
        fun newInstance(marketName: String, newsId: String) =
            CreateAccountStopPanelFragment().apply {
                arguments = Bundle().apply {
                    putString("market_name_key", marketName)
                    putString("key_news_id", newsId)
                }
            }
    }

    /**
     * Scoped to this fragment, so each panel instance gets its own view model.
     */
    private val accountStopPanelViewModel: PaywallViewModel by viewModel()

    /**
     * Taken from the activity scope, so sign-in and stop-panel results reach the same instance
     * that other fragments of that activity use.
     */
    private val sharedStoryDetailViewModel: SharedStoryDetailViewModel by sharedViewModel()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request codes 1 and 2 are handled here without calling super; any other code goes to the
        // default handling.
        when (requestCode) {
            // sign-in request
            1 -> {
                sharedStoryDetailViewModel.onSignInResult(resultCode, data)
            }
            // stop panel request
            2 -> {
                sharedStoryDetailViewModel.onStopPanelResult(resultCode)
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val layoutId = R.layout.fragment_create_account_stop_panel
        val createAccountStopPanelFragmentBinding = DataBindingUtil.inflate<AbstractStopPanelBinding>(
            inflater,
            layoutId,
            container,
            false
        )

        // DataBinding + ViewModel
        createAccountStopPanelFragmentBinding.stopPanelText =
            arguments?.getString("market_name_key", "")
        createAccountStopPanelFragmentBinding.stopPanelActions = accountStopPanelViewModel
        // Setting the lifecycle owner lets LiveData-backed expressions in the layout update while
        // this fragment is alive.
        createAccountStopPanelFragmentBinding.lifecycleOwner = this


        // Observed with viewLifecycleOwner, so the observer is removed when the view is destroyed
        // and is not duplicated when the view is recreated.
        accountStopPanelViewModel.getActions().observe(viewLifecycleOwner, Observer { event ->
            event?.let {
                // The second element of each pair is cast unchecked to ViewHandler<PaywallAction>;
                // because of type erasure, a handler of another type parameter is only detected
                // when it is used.
                @Suppress("UNCHECKED_CAST")
                handleFragmentViewData(
                    this,
                    it.first,
                    it.second as ViewHandler<PaywallAction>,
                    accountStopPanelViewModel
                )
            }
        })

        // Runs after the observer is registered; a missing story id becomes an empty string rather
        // than null.
        accountStopPanelViewModel.setStoryId(
            arguments?.getString("key_news_id")
                ?: ""
        )


        return createAccountStopPanelFragmentBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
