/*
 * Marks an active status, passing its description up to StatusInfo.
 */
package com.elnoro.phoenix.ema.domain.mpp

data class Active(private val description: String) : StatusInfo(description)
