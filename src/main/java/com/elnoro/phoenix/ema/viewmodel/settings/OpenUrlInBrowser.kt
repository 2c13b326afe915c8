/*
 * A SettingsState carrying a link and a title, and data-class equality compares both strings.
 */
package com.elnoro.phoenix.ema.viewmodel.settings

data class OpenUrlInBrowser(val externalLink: String, val title: String) : SettingsState()
