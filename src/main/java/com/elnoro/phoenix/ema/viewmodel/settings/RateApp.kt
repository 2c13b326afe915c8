/*
 * A singleton SettingsState with no payload, so all references point at one shared instance.
 */
package com.elnoro.phoenix.ema.viewmodel.settings

object RateApp : SettingsState()
