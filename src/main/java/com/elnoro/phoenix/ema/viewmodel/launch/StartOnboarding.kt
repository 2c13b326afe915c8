/*
 * Launch state that starts onboarding, carrying a hasError flag.
 */
package com.elnoro.phoenix.ema.viewmodel.launch

data class StartOnboarding(val hasError: Boolean) : LaunchState()
