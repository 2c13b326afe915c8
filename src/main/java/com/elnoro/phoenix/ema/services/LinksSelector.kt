/*
 * Maps a server config to its about links wrapped in an Option, giving None when the about block
 * or its links are null, so callers never see null.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.Option
import arrow.core.toOption
import com.elnoro.phoenix.ema.services.api.config.model.response.Links
import com.elnoro.phoenix.ema.services.api.config.model.response.ServerConfigResponse
import io.reactivex.functions.Function

internal object LinksSelector : Function<ServerConfigResponse, Option<Links>> {
    override fun apply(it: ServerConfigResponse) = it.about?.links.toOption()
}
