package com.elnoro.phoenix.ema.view.fragment

/**
 * Column count for the grid in the more-options section list.
 */
private const val GRID_COLUMNS_COUNT = 2
