package com.elnoro.phoenix.ema.domain

import android.os.Parcelable

/**
 * A section of the app as read from the server config; HomeSection and RegularSection are the
 * two kinds.
 */
abstract class Section(
    open var sectionId: String?,
    open var name: String?,
    open var subSections: List<RegularSection>?,
    open var url: String?,
    open var contentType: String?,
    open var type: String?,
    open var dataSource: DataSource?
) : Parcelable
