/*
 * Selected story reached by swiping, with its position in the list.
 */
package com.elnoro.phoenix.ema.viewmodel.sections

import com.elnoro.phoenix.ema.domain.News

data class OnSelectedStoryFromSwipe(
    val viewItem: News,
    val position: Int = 0
) : SectionViewState()
