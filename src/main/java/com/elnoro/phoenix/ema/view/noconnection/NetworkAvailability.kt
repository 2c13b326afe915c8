/*
 * State carrying the latest connectivity result, which is true when the internet was found
 * reachable.
 */
package com.elnoro.phoenix.ema.view.noconnection

data class NetworkAvailability(val connected: Boolean) : NoConnectionState()
