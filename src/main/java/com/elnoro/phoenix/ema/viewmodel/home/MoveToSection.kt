/*
 * Data-class event pairing a section name with an OmnitureService.AppNav value.
 */
package com.elnoro.phoenix.ema.viewmodel.home

import com.elnoro.phoenix.ema.services.omniture.OmnitureService

data class MoveToSection(
    val sectionName: String,
    val appNav: OmnitureService.AppNav
) : HomeEvent()
