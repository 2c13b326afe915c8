/*
 * Launch state posted ten seconds after the first server config error, paired with
 * LaunchRefreshHandler.
 */
package com.elnoro.phoenix.ema.viewmodel.launch

object TimeoutState : LaunchState()
