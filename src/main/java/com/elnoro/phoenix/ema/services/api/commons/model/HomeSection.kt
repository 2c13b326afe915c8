/*
 * Pairs a required section name with a required href; not Serializable.
 */
package com.elnoro.phoenix.ema.services.api.commons.model

data class HomeSection(
    val name: String,
    val href: String
)
