/*
 * Stateless singleton HomeEvent; every emission of it is the same object.
 */
package com.elnoro.phoenix.ema.viewmodel.home

object OpenSettings : HomeEvent()
