package com.elnoro.phoenix.ema.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.elnoro.phoenix.ema.database.model.SectionContent
import io.reactivex.k_2

@Dao
interface SectionContentDao {
    /**
     * LIMIT 1 is redundant with the primary key but keeps the query returning one row at most.
     */
    @Query("SELECT * FROM SectionContent WHERE SectionContent.id = :id LIMIT 1")
    fun getById(id: String): k_2<SectionContent>

    /**
     * REPLACE overwrites the row with the same id, so a second insert acts as an update.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(content: SectionContent)
}
