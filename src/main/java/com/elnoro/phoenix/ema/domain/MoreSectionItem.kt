/*
 * A SimpleItem that is always built with NewsType.MORE_STORY_CELL, is never marked first, and has
 * an empty title by default.
 */
package com.elnoro.phoenix.ema.domain

import android.annotation.SuppressLint

@SuppressLint("ParcelCreator")
class MoreSectionItem(title: String = "") : SimpleItem(title, false, NewsType.MORE_STORY_CELL) {
    override fun hashCode(): Int {
        return super.hashCode() + 2
    }
}
