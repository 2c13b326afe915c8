/*
 * A singleton state that tells the fragment to clear its ad container.
 */
package com.elnoro.phoenix.ema.view.adhesionads

object AdhesionAdsHidden : AdhesionAdsState()
