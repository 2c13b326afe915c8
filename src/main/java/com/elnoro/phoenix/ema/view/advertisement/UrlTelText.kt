/*
 * Holds a single url string as an AdItem2 entry; equality, hash and text form all come from that
 * string alone, so two instances with the same url are interchangeable.
 */
package com.elnoro.phoenix.ema.view.advertisement

class UrlTelText(
    val url: String
) : AdItem2() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UrlTelText) return false

        if (url != other.url) return false

        return true
    }

    override fun hashCode(): Int {
        return url.hashCode()
    }

    override fun toString(): String {
        return "UrlTelText(url=$url)"
    }
}
