/*
 * Singleton HomeEvent with no fields; `is` and `==` checks behave identically.
 */
package com.elnoro.phoenix.ema.viewmodel.home

object OpenSearch : HomeEvent()
