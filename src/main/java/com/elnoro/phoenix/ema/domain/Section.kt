package com.elnoro.phoenix.ema.domain

import android.os.Parcelable

/**
 * A section of the app as read from the server config; HomeSection and RegularSection are the
 * two kinds. A section loaded for a list holds its news, at most numberOfStories when set.
 */
abstract class Section(
    open var sectionId: String?,
    open var name: String?,
    open var subSections: List<RegularSection>?,
    open var url: String?,
    open var contentType: String?,
    open var type: String?,
    open var dataSource: DataSource?
) : Parcelable {
    open var news: List<News> = emptyList()
    /**
     * Null means no limit. It is not a constructor value, so a data-class copy of a subclass
     * starts with it null.
     */
    var numberOfStories: Int? = null
}
