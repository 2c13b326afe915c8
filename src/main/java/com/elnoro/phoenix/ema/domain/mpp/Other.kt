/*
 * A status variant carrying free text, passed to the StatusInfo base constructor.
 */
package com.elnoro.phoenix.ema.domain.mpp

data class Other(val description: String) : StatusInfo(description)
