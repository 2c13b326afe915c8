/*
 * Media source with optional pixel size, MIME type and URI.
 */
package com.elnoro.phoenix.ema.services.api.commons.model

import com.squareup.moshi.Json
import java.io.Serializable

data class Sources(
    val height: Int?,
    val width: Int?,
    @Json(name = "mime_type") val mimeType: String?,
    val uri: String?
) : Serializable
