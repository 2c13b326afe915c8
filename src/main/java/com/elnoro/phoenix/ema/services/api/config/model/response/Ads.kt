/*
 * Top-level ad config combining an enabled flag with adhesion, admob and interstitial sections,
 * all nullable.
 */
package com.elnoro.phoenix.ema.services.api.config.model.response

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class Ads(
    val adhesion: Adhesion? = null,
    val admob: Admob? = null,
    val enabled: Boolean? = null,
    val interstitial: Interstitial? = null
) : Serializable
