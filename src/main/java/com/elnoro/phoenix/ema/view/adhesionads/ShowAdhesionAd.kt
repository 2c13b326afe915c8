/*
 * Tells the fragment to show an ad. sectionName is null until a section is set.
 */
package com.elnoro.phoenix.ema.view.adhesionads

import com.elnoro.phoenix.ema.services.api.config.model.response.Ads

data class ShowAdhesionAd(val ads: Ads, val sectionName: String?) : AdhesionAdsState()
