/*
 * Result of a paywall check: whether access is allowed, an optional stop panel, optional meter
 * count.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.Option

import com.elnoro.phoenix.ema.viewmodel.storyDetail.PaywallType

data class PaywallResponse(val allowAccess: Boolean, val stopPanelType: Option<PaywallType>, val meterCounts: Option<Int>)
