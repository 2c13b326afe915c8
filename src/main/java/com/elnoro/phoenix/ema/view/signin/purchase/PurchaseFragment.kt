/*
 * Shows the subscription products and sends the user's choice to the same PurchaseViewModel
 * instance as the host activity, obtained through sharedViewModel. onCreateView inflates the
 * binding with the view model and this fragment as presenter. It observes the view-state and
 * purchase-error streams on the view lifecycle and runs setupPurchaseView only when there is no
 * saved state. onViewCreated starts connectivity observation. onActivityCreated runs after the
 * view exists, so it can set up the toolbar and attach the adapter. The adapter calls onItemClick,
 * which starts the purchase with the host activity.
 */
package com.elnoro.phoenix.ema.view.signin.purchase

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import arrow.core.Option
import arrow.core.toOption
import com.android.billingclient.api.SkuDetails
import com.elnoro.phoenix.ema.binding.AbstractPurchaseBinding
import com.elnoro.phoenix.ema.domain.config.subscriptions.Product
import com.elnoro.phoenix.ema.util.common.handleFragmentViewData
import com.elnoro.phoenix.ema.util.fp.optional.doIfEmpty
import com.elnoro.phoenix.ema.util.fp.optional.ifThen
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.signin.purchase.PurchaseErrorViewState
import com.elnoro.phoenix.ema.viewmodel.signin.purchase.PurchaseViewModel
import com.elnoro.phoenix.ema.viewmodel.signin.purchase.PurchaseViewState
import com.miamiherald.droid.dolphinsfball.R
import kotlinx.android.synthetic.main.fragment_purchase.*
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class PurchaseFragment : Fragment(), SubscriptionAdapter.ClickListener {

    /**
     * Scoped to the activity, so the activity and this fragment see the same LiveData and state.
     */
    private val purchaseViewModel: PurchaseViewModel by sharedViewModel()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Toolbar setup happens only when the host is an AppCompatActivity; any other host skips
        // it silently.
        Option.ifThen(
            f = { activity is AppCompatActivity },
            v = { activity as AppCompatActivity }
        ).map {
            it.setSupportActionBar(toolbar)
            it.supportActionBar?.setDisplayShowHomeEnabled(true)
            it.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        // Without this, onOptionsItemSelected would not receive the home/up item.
        setHasOptionsMenu(true)

        productList.run {
            adapter = SubscriptionAdapter(this@PurchaseFragment)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The fragment_purchase binding is cast to AbstractPurchaseBinding; a layout whose binding
        // is not that type fails here with ClassCastException.
        val binding = DataBindingUtil.inflate<ViewDataBinding>(inflater, R.layout.fragment_purchase, container, false) as AbstractPurchaseBinding
        binding.run {
            viewModel = purchaseViewModel
            presenter = this@PurchaseFragment
            // The binding follows the view model's LiveData only while it has an owner
            lifecycleOwner = viewLifecycleOwner
        }
        // Tying observers to viewLifecycleOwner removes them when the view is destroyed, so a
        // recreated view does not stack duplicate observers.
        purchaseViewModel.viewStateDataLiveData
            .observe(viewLifecycleOwner, Observer { pair: Pair<PurchaseViewState, ViewHandler<*>>? ->
                pair?.run {
                    handleFragmentViewData(this@PurchaseFragment, this.first, this.second as ViewHandler<PurchaseViewState>, purchaseViewModel)
                }
            })
        // Purchase errors arrive on their own stream with their own handler type, separate from
        // the general view state.
        purchaseViewModel.purchaseStateLiveData
            .observe(viewLifecycleOwner, Observer { pair: Pair<PurchaseErrorViewState, ViewHandler<*>>? ->
                pair?.run {
                    handleFragmentViewData(this@PurchaseFragment, this.first, this.second as ViewHandler<PurchaseErrorViewState>, purchaseViewModel)
                }
            })

        // Setup runs only on a fresh start; after recreation the shared view model is expected to
        // still hold its state.
        savedInstanceState.toOption().doIfEmpty {
            purchaseViewModel.setupPurchaseView()
        }

        return binding.root
    }

    /**
     * The up arrow counts as cancelling the subscription and is consumed; other items fall through
     * to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        if (item.itemId == android.R.id.home) {
            purchaseViewModel.onSubscribeCancel()
            true
        } else {
            super.onOptionsItemSelected(item)
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        purchaseViewModel.observeNetworkConnectivity()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onItemClick(v: View, product: Pair<Product, SkuDetails>) {
        // A click arriving while the fragment is detached has no activity and is ignored.
        activity?.run {
            purchaseViewModel.onPurchaseClick(this, product)
        }
    }

    companion object {

        fun create(): PurchaseFragment = PurchaseFragment()
    }
}
