package com.elnoro.phoenix.ema.domain

/**
 * The header row of a section in a list, which stays on top while its stories scroll.
 */
class StickyHeaderItem(title: String?) : SimpleItem(title)
