/*
 * Room entity caching one section's content as a string, keyed by id.
 */
package com.elnoro.phoenix.ema.database.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "section_content")
data class SectionContent(@PrimaryKey val id: String,
                          val value: String)
