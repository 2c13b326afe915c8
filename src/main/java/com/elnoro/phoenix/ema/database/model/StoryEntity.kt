/*
 * Room entity recording whether a story was read and when it was stored.
 */
package com.elnoro.phoenix.ema.database.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * insertionDate sets the order StoryDao.trim uses to decide which stories to keep.
 */
@Entity(tableName = "story")
data class StoryEntity(@PrimaryKey val id: String,
                       val read: Boolean,
                       val insertionDate: Long)
