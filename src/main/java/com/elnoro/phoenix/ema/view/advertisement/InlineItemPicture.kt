/*
 * Wraps an optional LeadItem together with a News as one AdItem2 entry, with value equality over
 * both fields, so two instances holding equal item and news compare and hash alike.
 */
package com.elnoro.phoenix.ema.view.advertisement

import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem

class InlineItemPicture(
    val inlineItem: LeadItem?,
    val news: News
) : AdItem2() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InlineItemPicture) return false

        if (inlineItem != other.inlineItem) return false
        if (news != other.news) return false

        return true
    }

    override fun hashCode(): Int {
        // A null inlineItem contributes 0, and news is then folded in with the usual 31
        // multiplier.
        var result = inlineItem?.hashCode() ?: 0
        result = 31 * result + news.hashCode()
        return result
    }

    override fun toString(): String {
        return "UrlPicture(inlineItem=$inlineItem, news=$news)"
    }
}
