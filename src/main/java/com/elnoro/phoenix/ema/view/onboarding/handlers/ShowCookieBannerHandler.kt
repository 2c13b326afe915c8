/*
 * When the flag is set and the context is an Activity, opens the privacy consent screen with the
 * request code that OnboardingActivity.onActivityResult matches to reset the model. It then clears
 * the model's loading state.
 */
package com.elnoro.phoenix.ema.view.onboarding.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.util.common.PrivacyConsentHelper
import com.elnoro.phoenix.ema.view.onboarding.OnboardingActivity.Companion.COOKIE_BANNER_REQUEST_CODE
import com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingViewModel

object ShowCookieBannerHandler {
    fun <V : BaseViewModel> handleShowCookieBanner(
        shouldLaunchCookies: Boolean,
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        if (shouldLaunchCookies) {
            context.mapLeft {
                // The cast that follows makes this usable only with OnboardingViewModel.
                PrivacyConsentHelper.showPrivacyConsent(it, COOKIE_BANNER_REQUEST_CODE)
                (viewModel as OnboardingViewModel).setLoading(false)
            }
        }
    }
}
