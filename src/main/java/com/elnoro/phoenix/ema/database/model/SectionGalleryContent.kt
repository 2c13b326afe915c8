/*
 * Room entity caching one gallery's content as a string, keyed by id.
 */
package com.elnoro.phoenix.ema.database.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "section_gallery_content")
data class SectionGalleryContent (
    @PrimaryKey val id: String,
    val value: String)
