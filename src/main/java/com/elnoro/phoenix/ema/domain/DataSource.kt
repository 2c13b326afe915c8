/*
 * Tags where a section's data comes from, as one of two constants.
 */
package com.elnoro.phoenix.ema.domain

enum class DataSource {
    LOCAL,
    NETWORK
}
