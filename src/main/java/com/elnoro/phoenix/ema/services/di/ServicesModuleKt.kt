/*
 * Declares the Koin module that registers the app's services as singletons and exposes it through
 * a getter. Each definition builds one instance the first time it is requested. Its constructor
 * arguments are filled by get(), which Koin resolves by parameter type from the loaded modules, so
 * those dependencies must be declared in the container.
 */
package com.elnoro.phoenix.ema.services.di

import com.elnoro.phoenix.ema.services.ActiveSubscriptionService
import com.elnoro.phoenix.ema.services.ConfigService
import com.elnoro.phoenix.ema.services.MppService
import com.elnoro.phoenix.ema.services.MppService2
import com.elnoro.phoenix.ema.services.NewsService
import com.elnoro.phoenix.ema.services.PaywallService
import com.elnoro.phoenix.ema.services.PaywallService2
import com.elnoro.phoenix.ema.services.SectionService
import com.elnoro.phoenix.ema.services.SocialLoginService
import com.elnoro.phoenix.ema.services.SocialSignInService
import com.elnoro.phoenix.ema.services.StatusService
import com.elnoro.phoenix.ema.services.SubscriptionConfigService
import com.elnoro.phoenix.ema.services.SubscriptionService
import com.elnoro.phoenix.ema.services.UserService
import com.elnoro.phoenix.ema.services.UserSessionService
import com.elnoro.phoenix.ema.services.AdViewCache
import com.elnoro.phoenix.ema.services.InterstitialAdManager
import com.elnoro.phoenix.ema.services.notifications.NotificationConfigProvider
import com.elnoro.phoenix.ema.services.notifications.NotificationService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.services.openurl.EditionUrlService
import com.elnoro.phoenix.ema.services.openurl.OpenUrlProvider
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

private val servicesModule = module {
  // Bound only under ConfigService, so callers must request the interface; asking for
  // SectionService itself finds no definition.
  single<ConfigService> { SectionService() }

  single { NewsService() }

  single {
    OmnitureService(get(), get())
  }

  single<MppService2> {
    // androidContext() works only if an Android context was supplied when Koin started; otherwise
    // resolving this singleton fails.
    MppService(androidContext(), get(), get(), get(), get(), get(), get())
  }

  single<SubscriptionConfigService> {
    SubscriptionService(get(), get(), get())
  }

  single<SocialLoginService> {
    SocialSignInService(get(), get(), get(), get())
  }

  single<UserSessionService> {
    UserService(androidContext(), get(), get())
  }

  single<PaywallService2> {
    PaywallService(get(), get(), get(), get())
  }

  single<NotificationConfigProvider> {
    NotificationService(get(), get(), get())
  }

  single<StatusService> {
    ActiveSubscriptionService(get(), get())
  }

  single {
    AdViewCache()
  }

  single {
    InterstitialAdManager()
  }

  single<OpenUrlProvider> {
    EditionUrlService(get(), get(), get())
  }
}

/**
 * The module is built once at file level, so every call returns the same instance.
 */
fun getServicesModule() = servicesModule
