/*
 * A Serializable height and width pair, each null when the JSON omits it.
 */
package com.elnoro.phoenix.ema.services.api.config.model.response

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class Size(
    val height: Int? = null,
    val width: Int? = null
) : Serializable
