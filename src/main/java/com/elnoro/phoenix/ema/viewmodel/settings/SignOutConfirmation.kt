/*
 * A singleton SettingsState with no fields, so any two references are the same object.
 */
package com.elnoro.phoenix.ema.viewmodel.settings

object SignOutConfirmation : SettingsState()
