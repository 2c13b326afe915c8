/*
 * Event carrying the tapped story, its position, section name and item list.
 */
package com.elnoro.phoenix.ema.viewmodel.sections

import com.elnoro.phoenix.ema.domain.News

data class OnSelectedStory(
    val viewItems: List<Any>,
    val sectionName: String,
    val viewItem: News,
    val position: Int = 0
) : SectionViewState()
