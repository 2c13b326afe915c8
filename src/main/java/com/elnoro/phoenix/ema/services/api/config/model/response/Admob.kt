/*
 * Ad settings with optional phone, pl and tablet sections, each defaulting to null.
 */
package com.elnoro.phoenix.ema.services.api.config.model.response

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class Admob(
    val phone: Phone? = null,
    val pl: Pl? = null,
    val tablet: Tablet? = null
) : Serializable
