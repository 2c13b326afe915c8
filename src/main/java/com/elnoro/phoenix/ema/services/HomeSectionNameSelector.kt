/*
 * Maps a server config to its multisection name, falling back to "Home" when sectionsInfo,
 * multisection or the name is null.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.services.api.config.model.response.ServerConfigResponse
import io.reactivex.functions.Function

internal object HomeSectionNameSelector : Function<ServerConfigResponse, String> {
    override fun apply(it: ServerConfigResponse) = it.sectionsInfo?.multisection?.name ?: "Home"
}
