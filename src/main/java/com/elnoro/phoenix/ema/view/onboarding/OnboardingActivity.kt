/*
 * Hosts the onboarding screen. It binds OnboardingViewModel to the layout and hands every viewData
 * emission to handleActivityViewData, which dispatches it to the onboarding handlers. onCreate
 * must set up the binding and the observer before starting the model's work, so that states
 * emitted by that work reach the screen. The startup steps then run in order: an optional section
 * load, onCreateView, notification-open tracking and the offline message. When the cookie banner
 * returns its result, the model is reset.
 */
package com.elnoro.phoenix.ema.view.onboarding

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import com.elnoro.phoenix.ema.binding.OnboardingBinding
import com.elnoro.phoenix.ema.util.common.getPushIdentifiers
import com.elnoro.phoenix.ema.util.common.handleActivityViewData
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingViewModel
import com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingViewState
import com.miamiherald.droid.dolphinsfball.R
import org.koin.androidx.viewmodel.ext.android.viewModel

class OnboardingActivity : AppCompatActivity() {

    /**
     * Set from the launch intent's extra; when the extra is absent it stays false.
     */
    private var errorPresent : Boolean = false
    private val onboardingViewModel: OnboardingViewModel by viewModel()

    private fun reloadState() {
        onboardingViewModel.reset()
    }

    /**
     * Only the cookie banner's request code is handled here, and the model is reset whatever the
     * resultCode or data. Any other code goes to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            COOKIE_BANNER_REQUEST_CODE -> reloadState()
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * The View argument is ignored; the activity itself is passed so the model can act on it.
     */
    public fun onContinueToAppClicked(view: View) {
        onboardingViewModel.onContinueClicked(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = DataBindingUtil.setContentView<OnboardingBinding>(
            this, R.layout.activity_onboarding)
        // Without a lifecycle owner, LiveData used in the layout's binding expressions would not
        // update the views.
        binding.lifecycleOwner = this
        binding.viewModel = onboardingViewModel

        onboardingViewModel.viewData.observe(this, Observer {
            // The unchecked cast assumes viewData only ever pairs a state with an onboarding handler.
            val event = it
            handleActivityViewData(this, event.first, event.second as ViewHandler<OnboardingViewState>, onboardingViewModel)
        })



        // The extra is read on every onCreate, so a recreated activity repeats the load below if
        // the flag was set.
        errorPresent = intent.getBooleanExtra(IS_ERROR_PRESENT, false)
        if (errorPresent) {
            // Sections are loaded eagerly only when the screen was opened with the error flag.
            onboardingViewModel.loadSections();
        }
        onboardingViewModel.onCreateView()
        onboardingViewModel.trackNotificationOpening(getPushIdentifiers(intent))
        onboardingViewModel.showOfflineMessage()
    }

    companion object {
        const val IS_ERROR_PRESENT = "is-error-present"
        /**
         * ShowCookieBannerHandler passes this code to the consent screen, and onActivityResult
         * above matches on it.
         */
        const val COOKIE_BANNER_REQUEST_CODE = 101
    }
}
