/*
 * Moshi maps the JSON field comment_count to a required Int, commentCount.
 */
package com.elnoro.phoenix.ema.services.api.commons.model

import com.squareup.moshi.Json
import java.io.Serializable

data class FacebookGraphShare(
    @Json(name = "comment_count") val commentCount : Int
): Serializable
