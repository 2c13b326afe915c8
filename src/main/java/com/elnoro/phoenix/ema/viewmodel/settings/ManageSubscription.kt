/*
 * A singleton SettingsState without fields, so matching it needs only an is or equality check.
 */
package com.elnoro.phoenix.ema.viewmodel.settings

object ManageSubscription : SettingsState()
