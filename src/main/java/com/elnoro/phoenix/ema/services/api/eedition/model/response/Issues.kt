/*
 * Groups the e-edition issues; web holds entries with reader URLs.
 */
package com.elnoro.phoenix.ema.services.api.eedition.model.response

data class Issues(
    val web: List<Web>
)
