/*
 * A singleton SettingsState with no fields, so it holds no per-use data.
 */
package com.elnoro.phoenix.ema.viewmodel.settings

object NotSignedIn : SettingsState()
