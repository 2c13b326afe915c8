/*
 * Carries a section, and its subsections, between Android components as a Parcelable.
 * writeToParcel and CREATOR must handle the same seven fields in the same order. The news list and
 * numberOfStories are not written, so a section that is read back has their default values.
 */
package com.elnoro.phoenix.ema.domain

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

/**
 * A section with its own stories, and possibly subsections, each a RegularSection itself.
 */
@SuppressLint("ParcelCreator")
data class RegularSection(
    override var sectionId: String?,
    override var name: String?,
    override var dataSource: DataSource? = null,
    override var subSections: List<RegularSection>? = emptyList(),
    override var url: String? = "",
    override var contentType: String? = "",
    override var type: String? = "",
    override var news: List<News> = emptyList()
) : Section(sectionId, name, subSections, url, contentType, type, dataSource) {

    /**
     * The data source travels by name, an empty string standing for none.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The order of these writes must match the order of the reads in createFromParcel.
        parcel.writeString(sectionId)
        parcel.writeString(name)
        // A null data source is written as an empty string.
        parcel.writeString(dataSource?.name.orEmpty())
        // A null list is written as a marker that createTypedArrayList reads back as null.
        parcel.writeTypedList(subSections)
        parcel.writeString(url)
        parcel.writeString(contentType)
        parcel.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RegularSection> = object : Parcelable.Creator<RegularSection> {
            // The subsections are rebuilt recursively with this same creator. DataSource.valueOf
            // throws for a name it does not know.
            override fun createFromParcel(parcel: Parcel): RegularSection = RegularSection(
                parcel.readString(),
                parcel.readString(),
                parcel.readString()?.takeIf { it.isNotEmpty() }?.let { DataSource.valueOf(it) },
                parcel.createTypedArrayList(this),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )

            override fun newArray(size: Int): Array<RegularSection?> = arrayOfNulls(size)
        }
    }
}
