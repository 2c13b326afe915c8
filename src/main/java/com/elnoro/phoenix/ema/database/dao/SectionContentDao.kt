/*
 * Caches section content as a string value keyed by id, with a replacing insert and a single-row
 * read returned as an RxJava Maybe.
 */
package com.elnoro.phoenix.ema.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.elnoro.phoenix.ema.database.model.SectionContent
import io.reactivex.Maybe

@Dao
interface SectionContentDao {
    /**
     * LIKE treats % or _ in the id as wildcards; with no match the Maybe completes empty.
     */
    @Query("SELECT * FROM section_content WHERE id LIKE :id LIMIT 1")
    fun loadSection(id: String): Maybe<SectionContent>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(content: SectionContent)
}
