/*
 * A snapshot of the settings data in which each Option field may be absent and each Pair couples a
 * flag with a nullable SubscriptionType.
 */
package com.elnoro.phoenix.ema.viewmodel.settings

import arrow.core.Option
import com.elnoro.phoenix.ema.domain.config.subscriptions.SubscriptionConfig
import com.elnoro.phoenix.ema.domain.mpp.SubscriptionType
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.services.api.config.model.response.Links

/**
 * Data-class equality compares all eight fields, and copy can change one field while keeping the
 * others.
 */
data class SettingsViewState(
    val pushNotificationsState: Boolean,
    val links: Option<Links>,
    val subscriptionsState: Option<SubscriptionConfig>,
    val user: Option<User>,
    val signInFirstTime: Boolean,
    val isSubscriberWithoutAccount: Pair<Boolean, SubscriptionType?>,
    val validSubscription: Pair<Boolean, SubscriptionType?>,
    val isQAEnvironment: Boolean,
) : SettingsState()
