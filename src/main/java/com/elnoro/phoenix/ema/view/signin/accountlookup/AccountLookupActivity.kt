/*
 * Hosts the account lookup screen. On first creation it places AccountLookupFragment into the
 * container view. On every creation it observes the view-model's state and passes each data and
 * handler pair to handleActivityViewData. Touches that isClickOutside flags call cancel on the
 * view-model.
 */
package com.elnoro.phoenix.ema.view.signin.accountlookup

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import androidx.appcompat.app.AppCompatActivity
import arrow.core.maybe
import com.elnoro.phoenix.ema.util.common.handleActivityViewData
import com.elnoro.phoenix.ema.util.common.isClickOutside
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.signin.accountlookup.AccountLookupViewModel
import com.elnoro.phoenix.ema.viewmodel.signin.accountlookup.AccountLookupViewState
import com.elnoro.phoenix.ema.viewmodel.signin.accountlookup.AccountLookupViewStateAndHandler
import com.miamiherald.droid.dolphinsfball.R
import org.koin.androidx.viewmodel.ext.android.viewModel

class AccountLookupActivity : AppCompatActivity() {
    /**
     * Koin resolves this lazily and scopes it to the activity, so it survives configuration
     * changes and is the instance the fragment's sharedViewModel receives.
     */
    private val accountLookupViewModel by viewModel<AccountLookupViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_lookup)
        // The fragment is only added on first creation; afterwards it is restored by the system
        (savedInstanceState == null).maybe<Unit> {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.container, AccountLookupFragment.newInstance())
            transaction.commit()
        }

        // Delivery is tied to this activity's lifecycle, and each emission is destructured into
        // state data and its handler before dispatch.
        accountLookupViewModel.getViewState().observe(this) {
            val (data, handler) = it as AccountLookupViewStateAndHandler<AccountLookupViewState>
            handleActivityViewData(
                this,
                data,
                handler as ViewHandler<AccountLookupViewState>,
                accountLookupViewModel
            )
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Consumes the event only after cancelling; any other touch returns false so default
        // handling continues.
        return if (isClickOutside(this, this, event)) {
            accountLookupViewModel.cancel()
            true
        } else {
            false
        }
    }

    companion object {
        /**
         * Builds an explicit intent with no extras; starting it is left to the caller.
         */
        fun newIntent(context: Context): Intent {
            return Intent(context, AccountLookupActivity::class.java)
        }
    }
}
