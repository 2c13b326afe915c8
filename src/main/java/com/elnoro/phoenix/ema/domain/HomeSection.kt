/*
 * A Section subtype for the home screen that adds display counts, a top-story section id and a
 * nested list of sections, and writes itself to a Parcel by hand. writeToParcel writes fields in a
 * fixed order, with a 1/0 presence flag before each nullable non-string field.
 * HomeSectionCreator.createFromParcel reads them back in exactly that order. The superclass gets
 * an empty list and empty strings, so only the fields written here survive a round trip.
 */
package com.elnoro.phoenix.ema.domain

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

/**
 * The lint check is silenced because the creator is supplied through the companion object at the
 * bottom.
 */
@SuppressLint("ParcelCreator")
data class HomeSection(override var sectionId: String?, override var name: String?, override var dataSource: DataSource?,
                       var sectionsShown: Int? = null, var storiesShown: Int? = null, var topStoriesShown: Int? = null,
                       var topStorySectionId: String? = null, var apiList: List<Section>? = emptyList())
    : Section(sectionId, name, emptyList(), "", "", "", dataSource) {

    /**
     * The write order must match createFromParcel step by step; a new field needs the same
     * position in both.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sectionId)
        parcel.writeString(name)

        // Example: NETWORK writes 1 then "NETWORK", while null writes only 0, so the reader must
        // not consume a string.
        if (dataSource != null) {
            parcel.writeInt(1)
            parcel.writeString(dataSource!!.name)
        } else {
            parcel.writeInt(0)
        }

        if (sectionsShown != null) {
            parcel.writeInt(1)
            parcel.writeInt(sectionsShown!!)
        } else {
            parcel.writeInt(0)
        }

        if (storiesShown != null) {
            parcel.writeInt(1)
            parcel.writeInt(storiesShown!!)
        } else {
            parcel.writeInt(0)
        }

        if (topStoriesShown != null) {
            parcel.writeInt(1)
            parcel.writeInt(topStoriesShown!!)
        } else {
            parcel.writeInt(0)
        }

        parcel.writeString(topStorySectionId)

        // Writes flag, count, then each Section; an empty list writes 1 and 0 with no elements.
        if (apiList != null) {
            parcel.writeInt(1)
            parcel.writeInt(apiList!!.size)
            apiList!!.forEach {
                parcel.writeParcelable(it, flags)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class HomeSectionCreator : Parcelable.Creator<HomeSection> {
        override fun createFromParcel(parcel: Parcel): HomeSection {
            val sectionId = parcel.readString()
            val sectionName = parcel.readString()

            val dataSource = if (parcel.readInt() != 0) {
                DataSource.valueOf(parcel.readString())
            } else {
                null
            }

            val sectionsShown = if (parcel.readInt() != 0) {
                parcel.readInt()
            } else {
                null
            }

            val storiesShown = if (parcel.readInt() != 0) {
                parcel.readInt()
            } else {
                null
            }

            val topStoriesShown = if (parcel.readInt() != 0) {
                parcel.readInt()
            } else {
                null
            }

            val topStorySectionId = parcel.readString()

            // The range 1..n performs n reads; n = 0 gives an empty list, while a written 0 flag
            // restores null rather than the emptyList default.
            val apiList = if (parcel.readInt() != 0) {
                (1..parcel.readInt()).map {
                    parcel.readParcelable<Section>(HomeSection::class.java.classLoader)
                }
            } else {
                null
            }

            return HomeSection(sectionId, sectionName, dataSource, sectionsShown, storiesShown, topStoriesShown, topStorySectionId, apiList)
        }

        override fun newArray(size: Int): Array<HomeSection?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HomeSection> = HomeSectionCreator()
    }
}
