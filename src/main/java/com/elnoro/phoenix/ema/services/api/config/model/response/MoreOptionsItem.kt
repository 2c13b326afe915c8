/*
 * Named option entry with type and URL, nesting sub-items from the JSON "more_options" key; every
 * field is nullable.
 */
package com.elnoro.phoenix.ema.services.api.config.model.response

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class MoreOptionsItem (
    val name: String? = null,
    val type: String? =  null,
    val url: String? =  null,
    @Json(name = "more_options") val moreOptionsSubItem: List<MoreOptionsSubItem>? = null
)
