/*
 * Stores gallery content as a string value per id, written with a replacing insert and read back
 * one row at a time through an RxJava Maybe.
 */
package com.elnoro.phoenix.ema.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.elnoro.phoenix.ema.database.model.SectionGalleryContent
import io.reactivex.Maybe

@Dao
interface SectionGalleryContentDao {
    /**
     * A missing id makes the Maybe complete without a value rather than emit null.
     */
    @Query("SELECT * FROM section_gallery_content WHERE id LIKE :id LIMIT 1")
    fun loadPhotoGallery(id: String): Maybe<SectionGalleryContent>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(content: SectionGalleryContent)

}
