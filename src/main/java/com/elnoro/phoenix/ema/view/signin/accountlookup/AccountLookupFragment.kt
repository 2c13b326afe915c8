/*
 * Shows the account lookup form, data-bound to the view-model shared with the host activity.
 * onCreateView inflates the layout, sets the view-model on the binding and routes each non-null
 * state pair to handleFragmentViewData. onActivityCreated installs the toolbar as the action bar
 * with an up arrow, which calls close on the view-model.
 */
package com.elnoro.phoenix.ema.view.signin.accountlookup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import arrow.core.Option
import com.elnoro.phoenix.ema.binding.AccountLookupBinding
import com.elnoro.phoenix.ema.util.common.handleFragmentViewData
import com.elnoro.phoenix.ema.util.fp.optional.ifThen
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.signin.accountlookup.AccountLookupViewModel
import com.elnoro.phoenix.ema.viewmodel.signin.accountlookup.AccountLookupViewState
import com.miamiherald.droid.dolphinsfball.R
import kotlinx.android.synthetic.main.fragment_account_lookup.*
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class AccountLookupFragment : Fragment() {

    /**
     * sharedViewModel resolves the host activity's instance, so calls made here change the state
     * the activity observes.
     */
    private val accountLookupViewModel by sharedViewModel<AccountLookupViewModel>()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The cast in the second lambda is guarded by the type check in the first. Arrow's map
        // runs the setup only when the Option holds the activity.
        Option.ifThen({ activity is AppCompatActivity }, { activity as AppCompatActivity }).map {
            // The synthetic toolbar reference needs the view created by onCreateView, which has
            // run by this point.
            it.setSupportActionBar(toolbar)
            it.supportActionBar?.setDisplayShowHomeEnabled(true)
            it.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
        // Without this, onOptionsItemSelected never receives the up item.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding =
            DataBindingUtil.inflate<AccountLookupBinding>(
                inflater,
                R.layout.fragment_account_lookup,
                container,
                false
            )
        // Layout expressions can reach the view-model only after it is set here.
        binding.setViewModel(accountLookupViewModel)
        accountLookupViewModel.getViewState().observe(this) {
            if(it != null ) {
                val (data, handler) = it
                handleFragmentViewData(this, data, handler as ViewHandler<AccountLookupViewState>, accountLookupViewModel)
            }
        }
        return binding.root
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The up arrow delegates to close instead of navigating directly.
            android.R.id.home -> {
                accountLookupViewModel.close()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Takes no arguments; the activity calls this only on first creation.
         */
        fun newInstance(): AccountLookupFragment {
            return AccountLookupFragment()
        }
    }

}
