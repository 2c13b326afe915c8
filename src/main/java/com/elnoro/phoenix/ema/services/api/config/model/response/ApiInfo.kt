/*
 * Config response pair of API base URL and publication, both nullable.
 */
package com.elnoro.phoenix.ema.services.api.config.model.response

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class ApiInfo(
   @Json(name = "base_url") val baseUrl : String? = null,
   val publication : String? = null
)
