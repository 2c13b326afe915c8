/*
 * A singleton SettingsState with no fields, so every reference is the same instance.
 */
package com.elnoro.phoenix.ema.viewmodel.settings

object ContactSupport : SettingsState()
