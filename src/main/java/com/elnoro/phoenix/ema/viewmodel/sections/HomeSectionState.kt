/*
 * Section view state that holds an optional home section and a Try of optional sections, which
 * starts as a success with no sections; only the sections result is exposed.
 */
package com.elnoro.phoenix.ema.viewmodel.sections

import arrow.core.Option
import arrow.core.Try
import com.elnoro.phoenix.ema.domain.HomeSection
import com.elnoro.phoenix.ema.domain.Section

data class HomeSectionState(
    private var homeSection: Option<HomeSection> = Option.empty(),
    private var section: Try<Option<List<Section>>> = Try.just(Option.empty())
): SectionViewState() {

    fun sectionResult() = section
}
