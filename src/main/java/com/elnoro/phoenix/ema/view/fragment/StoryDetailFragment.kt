package com.elnoro.phoenix.ema.view.fragment

/**
 * Tag used to find the stop panel fragment by name.
 */
private const val STOP_PANEL_FRAGMENT_TAG = "STOP_PANEL_FRAGMENT_TAG"
