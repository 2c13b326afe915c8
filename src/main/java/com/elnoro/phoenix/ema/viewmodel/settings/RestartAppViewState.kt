/*
 * A SettingsState carrying one Boolean flag, and data-class equality and copy follow that field.
 */
package com.elnoro.phoenix.ema.viewmodel.settings

data class RestartAppViewState(val isQAEnvironment: Boolean) : SettingsState()
