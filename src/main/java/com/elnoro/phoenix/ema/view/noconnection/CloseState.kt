/*
 * State posted when the user closes the no-connection banner, which tells the fragment to hide it.
 */
package com.elnoro.phoenix.ema.view.noconnection

object CloseState : NoConnectionState()
