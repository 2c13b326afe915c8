package com.elnoro.phoenix.ema.services

import okhttp3.ResponseBody

/**
 * Extracts the string that parseLocation reads from the response.
 */
object LocationBodyExtractor : Function1<ResponseBody, String> {
    /**
     * Returns whatever e() yields on the response, unchanged, for parseLocation to read.
     */
    override fun invoke(response: ResponseBody): String = response.string()
}
