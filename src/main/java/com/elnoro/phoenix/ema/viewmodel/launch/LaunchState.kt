/*
 * Closed set of navigation outcomes that the launch view model posts to its view.
 */
package com.elnoro.phoenix.ema.viewmodel.launch

sealed class LaunchState
