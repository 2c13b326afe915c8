/*
 * Hosts the reset-password flow. On first creation it places ResetPasswordFragment in the
 * container. It then forwards each state-and-handler pair the view model emits to
 * handleActivityViewData, with this activity as host. Back presses are tracked as a cancel action,
 * and touches that isClickOutside reports ask the view model to close.
 */
package com.elnoro.phoenix.ema.view.signin.reset

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.elnoro.phoenix.ema.util.common.handleActivityViewData
import com.elnoro.phoenix.ema.util.common.isClickOutside
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.signin.resetpassword.ResetPasswordViewModel
import com.elnoro.phoenix.ema.viewmodel.signin.resetpassword.ResetPasswordViewState
import com.miamiherald.droid.dolphinsfball.R
import org.koin.androidx.viewmodel.ext.android.getViewModel

class ResetPasswordActivity : AppCompatActivity() {

    /**
     * Resolved lazily through Koin on first use, scoped to this activity; the fragment gets this
     * same instance through getSharedViewModel.
     */
    private val resetPasswordViewModel: ResetPasswordViewModel by lazy {
        getViewModel<ResetPasswordViewModel>()
    }

    companion object {
        fun newIntent(context: Context): Intent =
            Intent(context, ResetPasswordActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)
        // Runs only on a fresh start; after recreation the fragment manager restores the existing
        // fragment, and replacing it again would discard that restored instance.
        if (savedInstanceState == null) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.container, ResetPasswordFragment.newInstance())
            transaction.commit()
        }
        resetPasswordViewModel.viewState.observe(this, Observer {
            // Each emission is a state paired with the handler that applies it; both casts are
            // unchecked.
            val viewStateAndHandler = it as Pair<ResetPasswordViewState, ViewHandler<*>>
            handleActivityViewData(
                this,
                viewStateAndHandler.first,
                viewStateAndHandler.second as ViewHandler<ResetPasswordViewState>,
                resetPasswordViewModel
            )
        })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        resetPasswordViewModel.trackAction("Paywall: Reset Password Cancel")
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The touch is consumed only when it lands outside; returning false leaves the event
        // unhandled.
        if (isClickOutside(this, this, event)) {
            resetPasswordViewModel.onCloseRequested()
            return true
        }
        return false
    }

}
