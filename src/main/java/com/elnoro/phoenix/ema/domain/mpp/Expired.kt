/*
 * Marks an expired status, passing its description up to StatusInfo.
 */
package com.elnoro.phoenix.ema.domain.mpp

data class Expired(private val description: String) : StatusInfo(description)
