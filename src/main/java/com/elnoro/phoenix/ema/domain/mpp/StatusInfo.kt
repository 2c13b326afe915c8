/*
 * Sealed base for status variants; description is only a constructor parameter, not a stored
 * property.
 */
package com.elnoro.phoenix.ema.domain.mpp

sealed class StatusInfo(description: String)
