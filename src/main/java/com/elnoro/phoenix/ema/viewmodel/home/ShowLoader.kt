/*
 * Data-class event with one Boolean; events with equal flags compare equal.
 */
package com.elnoro.phoenix.ema.viewmodel.home

data class ShowLoader(val show: Boolean) : HomeEvent()
