/*
 * A singleton SettingsState with no payload, matched by identity or by a type check.
 */
package com.elnoro.phoenix.ema.viewmodel.settings

object SignInRequired : SettingsState()
