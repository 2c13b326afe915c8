package com.elnoro.phoenix.ema.database.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * insertionDate is indexed because trim orders by it on every insert.
 */
@Entity
data class StoryEntity(@PrimaryKey val id: String,
                       val read: Boolean,
                       @ColumnInfo(index = true) val insertionDate: Long)
