/*
 * A SettingsState holding an optional Pair, in which None differs from Some holding a false flag.
 */
package com.elnoro.phoenix.ema.viewmodel.settings

import arrow.core.Option
import com.elnoro.phoenix.ema.domain.mpp.SubscriptionType

data class SignOut(val hasLocalPurchase: Option<Pair<Boolean, SubscriptionType?>>) : SettingsState()
