/*
 * Reduces the print edition block to a URL and a legacy-fallback flag. Only an enabled value of
 * exactly true yields data, with a null legacyFallback counting as false; otherwise the pair is an
 * empty URL and false.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.services.api.config.model.response.ServerConfigResponse
import io.reactivex.functions.Function
import kotlin.Pair

internal object PrintEditionSelector : Function<ServerConfigResponse, Pair<String, Boolean>> {
    override fun apply(it: ServerConfigResponse): Pair<String, Boolean> {
        return if (it.printEdition?.enabled == true) {
            Pair(it.printEdition.url, it.printEdition.legacyFallback == true)
        } else {
            Pair("", false)
        }
    }
}
