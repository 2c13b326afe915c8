package com.elnoro.phoenix.ema.domain

/**
 * A plain list row with a title; `first` marks the first header shown in a list.
 */
open class SimpleItem(var title: String?, first: Boolean = false, val newsType: NewsType = NewsType.SIMPLE_ITEM) {

    /**
     * The setter is private, so callers can change the flag only through setFirst.
     */
    var first: Boolean = first
        private set

    fun setFirst(first: Boolean) {
        this.first = first
    }
}
