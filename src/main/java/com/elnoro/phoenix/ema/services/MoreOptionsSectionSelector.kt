/*
 * Maps a server config to its More Options section as an Option; a null sectionsInfo or a null
 * section gives None. SectionService applies it to both the stored config and the freshly fetched
 * one.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.Option
import arrow.core.toOption
import com.elnoro.phoenix.ema.services.api.config.model.response.MoreOptionsSection
import com.elnoro.phoenix.ema.services.api.config.model.response.ServerConfigResponse
import io.reactivex.functions.Function

internal object MoreOptionsSectionSelector : Function<ServerConfigResponse, Option<MoreOptionsSection>> {
    override fun apply(serverConfigResponse: ServerConfigResponse): Option<MoreOptionsSection> =
        serverConfigResponse.sectionsInfo?.moreOptionsSection.toOption()
}
