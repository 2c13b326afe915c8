/*
 * Singleton HomeEvent without data, so handlers can match it by identity alone.
 */
package com.elnoro.phoenix.ema.viewmodel.home

object OpenSubscription : HomeEvent()
