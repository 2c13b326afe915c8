package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.services.api.config.model.response.ServerConfigResponse
import io.reactivex.functions.Function

/**
 * Passes the ads block through unchanged; a config without one ends the stream with an error.
 */
internal object AdsSelector : Function<ServerConfigResponse, Ads> {
    override fun apply(it: ServerConfigResponse): Ads {
        return it.ads!!
    }
}
