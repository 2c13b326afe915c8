/*
 * Serializable author name and email, each defaulting to empty.
 */
package com.elnoro.phoenix.ema.services.api.commons.model

import java.io.Serializable

data class SingleAuthor(val name: String = "", val email: String = "") : Serializable
