/*
 * One web issue entry, giving the URL that opens its reader.
 */
package com.elnoro.phoenix.ema.services.api.eedition.model.response

data class Web(
    val readerUrl: String
)
