/*
 * Holds the package name of another app to be opened.
 */
package com.elnoro.phoenix.ema.viewmodel.onboarding

data class OpenOtherApp(
    val packageName: String
)
