/*
 * Holds nullable lists of author emails and names as a serializable value.
 */
package com.elnoro.phoenix.ema.services.api.commons.model

import java.io.Serializable

data class Author(
    val emails: List<String>?,
    val names: List<String>?
): Serializable
