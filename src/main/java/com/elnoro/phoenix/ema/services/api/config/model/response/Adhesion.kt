/*
 * Adhesion ad settings holding only a phone entry.
 */
package com.elnoro.phoenix.ema.services.api.config.model.response

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class Adhesion(
    val phone: Phone? = null
) : Serializable
