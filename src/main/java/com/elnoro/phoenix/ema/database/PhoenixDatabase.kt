/*
 * Declares the Room database with four tables (section content, gallery content, stories and
 * server config) and one DAO accessor for each; Room generates the implementation.
 */
package com.elnoro.phoenix.ema.database

import androidx.room.Database
import androidx.room.RoomDatabase
import com.elnoro.phoenix.ema.database.dao.SectionContentDao
import com.elnoro.phoenix.ema.database.dao.SectionGalleryContentDao
import com.elnoro.phoenix.ema.database.dao.ServerConfigDao
import com.elnoro.phoenix.ema.database.dao.StoryDao
import com.elnoro.phoenix.ema.database.model.SectionContent
import com.elnoro.phoenix.ema.database.model.SectionGalleryContent
import com.elnoro.phoenix.ema.database.model.ServerConfig
import com.elnoro.phoenix.ema.database.model.StoryEntity

/**
 * DatabaseManager builds this with fallbackToDestructiveMigration, so raising version after an
 * entity change drops and recreates tables instead of migrating them; exportSchema = false writes
 * no schema file.
 */
@Database(entities = [SectionContent::class, SectionGalleryContent::class, StoryEntity::class, ServerConfig::class], version = 4, exportSchema = false)
abstract class PhoenixDatabase : RoomDatabase() {
    abstract fun getSectionContentDao(): SectionContentDao
    abstract fun getSectionGalleryContentDao() : SectionGalleryContentDao
    abstract fun getStoryDao(): StoryDao
    abstract fun getServerConfigDao(): ServerConfigDao
}
