/*
 * A SettingsState wrapping one Boolean, so two instances are equal when their flags match.
 */
package com.elnoro.phoenix.ema.viewmodel.settings

data class PushNotificationsState(val state: Boolean) : SettingsState()
