package com.elnoro.phoenix.ema.domain

import java.io.Serializable

open class AdItem(var title: String?, var adsEnable: Boolean? = true,
             var position: Int,var currentSectionName: String) : Serializable {
    /**
     * Besides the item itself, only a SimpleItem with the same title compares equal; another AdItem never does.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return when (other) {
            is SimpleItem -> other.title == title
            else -> false
        }
    }
    override fun hashCode(): Int {
        // title.toString() turns a null title into "null", so null titles share one hash.
        return title.toString().hashCode()
    }
}
