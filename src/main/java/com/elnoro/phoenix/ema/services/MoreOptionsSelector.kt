/*
 * Maps a server config to its moreOptions list wrapped in an Option: None when the list is null,
 * while an empty list stays Some. SectionService applies it to the stored config only.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.Option
import com.elnoro.phoenix.ema.services.api.config.model.response.MoreOptionsItem
import com.elnoro.phoenix.ema.services.api.config.model.response.ServerConfigResponse
import io.reactivex.functions.Function

internal object MoreOptionsSelector : Function<ServerConfigResponse, Option<List<MoreOptionsItem>>> {
    override fun apply(it: ServerConfigResponse): Option<List<MoreOptionsItem>> =
        Option.fromNullable(it.moreOptions)
}
