/*
 * Carries a section's loaded feed (the mixed list of view items, its data source, optional
 * sub-sections and the selected sub-section index) together with the currently selected story and
 * its position.
 */
package com.elnoro.phoenix.ema.viewmodel.sections

import com.elnoro.phoenix.ema.domain.DataSource
import com.elnoro.phoenix.ema.domain.HomeSection
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.RegularSection
import com.elnoro.phoenix.ema.domain.Section

data class LoadNewsWithAds(
    val section: Section? = null,
    val homeSection: HomeSection? = null,
    val viewItems: List<Any>,
    val dataSource: DataSource?,
    val subSections: List<RegularSection>? = null,
    val subSectionPosition: Int = 0,
    var selectedNews: News? = null,
    var selectedNewsPosition: Int = 0
) : SectionViewState()
