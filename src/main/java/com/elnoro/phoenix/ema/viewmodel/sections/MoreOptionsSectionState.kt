/*
 * Holds the more-options result as a Try over an optional list, starting as success with no items.
 */
package com.elnoro.phoenix.ema.viewmodel.sections

import arrow.core.Option
import arrow.core.Try
import com.elnoro.phoenix.ema.services.api.config.model.response.MoreOptionsItem

data class MoreOptionsSectionState(
    var moreOptions: Try<Option<List<MoreOptionsItem>>> =
        Try.just(Option.empty())
) : SectionViewState()
