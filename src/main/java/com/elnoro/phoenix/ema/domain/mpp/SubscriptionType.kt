/*
 * Maps periods to string resources and ISO 8601 duration codes; fromIsoCode returns null when none
 * matches.
 */
package com.elnoro.phoenix.ema.domain.mpp

import com.miamiherald.droid.dolphinsfball.R

enum class SubscriptionType(val label: Int,val isoCode: String) {
    ANNUAL(R.string.annual,"P1Y"),
    MONTHLY(R.string.monthly,"P1M");
    companion object {
        fun fromIsoCode(isoCode: String?) =
            values().find { it.isoCode == isoCode }
    }
}
