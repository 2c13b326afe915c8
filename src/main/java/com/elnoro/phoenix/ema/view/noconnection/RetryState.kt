/*
 * State posted on a retry click, on which the fragment hides the banner and notifies its host.
 */
package com.elnoro.phoenix.ema.view.noconnection

object RetryState : NoConnectionState()
