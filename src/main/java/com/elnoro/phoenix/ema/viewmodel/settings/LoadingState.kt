/*
 * A singleton SettingsState that carries no data, so one shared instance serves every use.
 */
package com.elnoro.phoenix.ema.viewmodel.settings

object LoadingState : SettingsState()
