package com.elnoro.phoenix.ema.services

import okhttp3.d0

/**
 * Extracts the string that parseLocation reads from the response.
 */
object LocationBodyExtractor : Function1<d0, String> {
    /**
     * Returns whatever e() yields on the response, unchanged, for parseLocation to read.
     */
    override fun invoke(response: d0): String = response.e()
}
