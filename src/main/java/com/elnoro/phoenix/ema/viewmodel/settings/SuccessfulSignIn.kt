/*
 * A SettingsState holding three strings, with the expiry date typed as a String rather than a date
 * type.
 */
package com.elnoro.phoenix.ema.viewmodel.settings

data class SuccessfulSignIn(
    val userName: String,
    val subscriptionName: String,
    val subscriptionExpiryDate: String
) : SettingsState()
