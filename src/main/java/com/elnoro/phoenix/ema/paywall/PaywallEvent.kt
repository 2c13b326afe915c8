/*
 * Sealed root of the navigation events that StopPaywallViewModel emits.
 */
package com.elnoro.phoenix.ema.paywall

sealed class PaywallEvent
