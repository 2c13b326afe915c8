/*
 * Sealed root of the states that the view model posts and the fragment handles in an exhaustive
 * when.
 */
package com.elnoro.phoenix.ema.view.noconnection

sealed class NoConnectionState
