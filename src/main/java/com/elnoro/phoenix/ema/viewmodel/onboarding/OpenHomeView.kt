/*
 * Three options for opening the home view, each false unless set.
 */
package com.elnoro.phoenix.ema.viewmodel.onboarding

data class OpenHomeView(
    val withAnimation: Boolean = false,
    val fromOnboarding: Boolean = false,
    val singleTopClearTop: Boolean = false
)
