/*
 * Defines a Koin module with one view model definition per screen. Each get() resolves a
 * constructor dependency by type from the other modules, and androidApplication() supplies the
 * Application. VideoViewModel and StopPaywallViewModel also take values that their screen passes
 * at request time. The module itself is private and is reached only through getViewModelModule.
 */
package com.elnoro.phoenix.ema.viewmodel.di

import com.brightcove.player.event.EventEmitter
import com.elnoro.phoenix.ema.gallery.PhotoViewModel
import com.elnoro.phoenix.ema.view.adhesionads.AdhesionAdsViewModel
import com.elnoro.phoenix.ema.view.noconnection.NoConnectionViewModel
import com.elnoro.phoenix.ema.video.state.VideoViewModel
import com.elnoro.phoenix.ema.viewmodel.home.HomeViewModel
import com.elnoro.phoenix.ema.viewmodel.launch.LaunchViewModel
import com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingViewModel
import com.elnoro.phoenix.ema.viewmodel.paywall.PaywallViewModel
import com.elnoro.phoenix.ema.viewmodel.sections.HomeSectionViewModel
import com.elnoro.phoenix.ema.viewmodel.sections.MoreOptionsSectionViewModel
import com.elnoro.phoenix.ema.viewmodel.sections.RegularSectionViewModel
import com.elnoro.phoenix.ema.viewmodel.settings.SettingsViewModel
import com.elnoro.phoenix.ema.viewmodel.signin.SignInViewModel
import com.elnoro.phoenix.ema.viewmodel.signin.accountlookup.AccountLookupViewModel
import com.elnoro.phoenix.ema.viewmodel.signin.createaccount.CreateAccountViewModel
import com.elnoro.phoenix.ema.viewmodel.signin.purchase.PurchaseViewModel
import com.elnoro.phoenix.ema.viewmodel.signin.resetpassword.ResetPasswordViewModel
import com.elnoro.phoenix.ema.viewmodel.storyDetail.SharedStoryDetailViewModel
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StoryDetailViewModel
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StoryDetailActivityViewModel
import org.koin.android.ext.koin.androidApplication
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Koin module of the view models; each screen gets its own instance, built with the parameters
 * that its screen passes.
 */
private val viewModelModule = module {
    // Each get() is resolved when the view model is requested. A missing definition fails at that
    // moment, not at startup.
    viewModel { LaunchViewModel(get(), get(), get(), get(), androidApplication()) }
    viewModel { OnboardingViewModel(get(), get(), get(), androidApplication()) }
    viewModel { NoConnectionViewModel(androidApplication()) }
    viewModel { AdhesionAdsViewModel(androidApplication(), get()) }
    viewModel { HomeViewModel(get(), get(), get(), get(), androidApplication()) }
    viewModel { HomeSectionViewModel(get(), get(), get(), get(), androidApplication()) }
    viewModel { RegularSectionViewModel(get(), get(), get(), get(), androidApplication()) }
    viewModel { MoreOptionsSectionViewModel(get(), get(), get(), androidApplication()) }
    viewModel { StoryDetailViewModel(get(), get(), get(), get(), get(), androidApplication()) }
    // The Application comes first here, unlike in most entries. Arguments must follow each
    // constructor's own order.
    viewModel { SharedStoryDetailViewModel(androidApplication(), get(), get(), get(), get()) }
    viewModel { StoryDetailActivityViewModel(get(), get(), get(), androidApplication()) }
    viewModel { PhotoViewModel(get(), get(), get(), androidApplication()) }
    // The screen must pass exactly these five values, in this order and with these types, through
    // parametersOf. A mismatch fails when the view model is created.
    viewModel { (videographer: String, videoTitle: String, videoId: String, storyId: String, eventEmitter: EventEmitter) ->
        VideoViewModel(videographer, videoTitle, videoId, storyId, eventEmitter, get(), androidApplication())
    }
    viewModel { PaywallViewModel(androidApplication(), get()) }
    // The paywall type comes from the screen. SubscriberOnlyPaywallFragment, for example, passes
    // SubscriberOnlyPaywall.
    viewModel { (type: com.elnoro.phoenix.ema.paywall.StopPaywallViewModel.PaywallType) ->
        com.elnoro.phoenix.ema.paywall.StopPaywallViewModel(androidApplication(), get(), type)
    }
    viewModel { SettingsViewModel(get(), get(), get(), get(), get(), get(), androidApplication()) }
    viewModel { PurchaseViewModel(get(), get(), get(), get(), get(), get(), get(), androidApplication()) }
    viewModel { AccountLookupViewModel(get(), androidApplication()) }
    viewModel { ResetPasswordViewModel(get(), get(), androidApplication()) }
    viewModel { CreateAccountViewModel(get(), get(), get(), get(), get(), get(), androidApplication()) }
    viewModel { SignInViewModel(get(), get(), get(), get(), get(), androidApplication()) }
}

/**
 * This returns the same module instance on every call.
 */
fun getViewModelModule() = viewModelModule
