/*
 * Holds a regular section as a Try over an optional value; withSection returns a copy, leaving
 * this state unchanged.
 */
package com.elnoro.phoenix.ema.viewmodel.sections

import arrow.core.Option
import arrow.core.Try
import com.elnoro.phoenix.ema.domain.Section

data class RegularSectionState(
    var section: Try<Option<Section>> = Try.just(Option.empty())
) : SectionViewState() {

    fun withSection(section: Try<Option<Section>>): RegularSectionState =
        this.copy(section = section)
}
