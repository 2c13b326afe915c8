/*
 * A serializable factoid holding a nullable id and nullable text.
 */
package com.elnoro.phoenix.ema.services.api.commons.model

import java.io.Serializable

data class HighlineFactoids(
    val id: String?,
    val text: String?
) : Serializable
