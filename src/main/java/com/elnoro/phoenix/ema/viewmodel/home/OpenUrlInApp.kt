/*
 * Data-class event carrying a URL string, which is not validated here.
 */
package com.elnoro.phoenix.ema.viewmodel.home

data class OpenUrlInApp(val url: String) : HomeEvent()
