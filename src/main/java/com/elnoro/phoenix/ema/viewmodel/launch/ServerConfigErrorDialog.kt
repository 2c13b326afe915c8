/*
 * Launch state for the server config error dialog: posted with true on load or network failure and
 * with false on dismissal.
 */
package com.elnoro.phoenix.ema.viewmodel.launch

data class ServerConfigErrorDialog(val shouldShowServerConfigErrorDialog: Boolean) : LaunchState()
