/*
 * Singleton HomeEvent with no payload; every reference is one shared instance.
 */
package com.elnoro.phoenix.ema.viewmodel.home

object Close : HomeEvent()
