/*
 * Launch state for going home, carrying the view model's OmnitureService along with it.
 */
package com.elnoro.phoenix.ema.viewmodel.launch

import com.elnoro.phoenix.ema.services.omniture.OmnitureService

data class StartHome(val omnitureService: OmnitureService) : LaunchState()
