/*
 * Onboarding screen variants; NONE is the view model's default before any config arrives.
 */
package com.elnoro.phoenix.ema.viewmodel.onboarding

enum class OnboardingType {
    NONE, NEW_CHANGES, WELCOME
}
