/*
 * A sealed set of location outcomes; the empty companion object lets extension members be added.
 */
package com.elnoro.phoenix.ema.domain.mpp

sealed class Location {

    object Unknown : Location()
    object Unavailable : Location()

    companion object
}
