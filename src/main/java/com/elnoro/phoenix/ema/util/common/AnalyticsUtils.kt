/*
 * Normalizes home-section titles to one "Home" label for analytics, and hands URLs to
 * Visitor.appendToURL to tag them with visitor IDs.
 */
package com.elnoro.phoenix.ema.util.common

import com.adobe.mobile.Visitor

object AnalyticsUtils {
    fun normalizeSectionName(sectionName: String): String = when (sectionName) {
        "Inicio", "Top Stories", "Home" -> "Home"
        else -> sectionName
    }

    fun appendVisitorId(url: String): String = Visitor.appendToURL(url)
}
