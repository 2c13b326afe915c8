package com.elnoro.phoenix.ema.database.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Same shape as SectionContent but kept in its own table.
 */
@Entity
data class SectionGalleryContent (
    @PrimaryKey val id: String,
    val value: String)
