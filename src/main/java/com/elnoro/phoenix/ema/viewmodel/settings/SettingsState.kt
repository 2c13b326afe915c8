/*
 * The sealed root of the settings states: its subclasses must share this package and module, so a
 * when over it can be exhaustive without an else branch.
 */
package com.elnoro.phoenix.ema.viewmodel.settings

sealed class SettingsState
