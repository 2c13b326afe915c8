/*
 * Stores story ids with a read flag and insertion time, and bounds the table by deleting older
 * stories after each insert through insertAndTrim.
 */
package com.elnoro.phoenix.ema.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.elnoro.phoenix.ema.database.model.StoryEntity
import io.reactivex.Maybe

@Dao
interface StoryDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(story: StoryEntity)

    /**
     * Rows whose id has no match are skipped, so the list can be shorter than ids.
     */
    @Query("SELECT * FROM story WHERE id IN (:ids)")
    fun getStoriesByIds(ids: List<String>): Maybe<List<StoryEntity>>

    // Keeps only the newest [count] stories
    @Query("DELETE FROM story WHERE id NOT IN (SELECT id from story ORDER BY insertionDate DESC LIMIT :count)")
    fun trim(count: Int)

    /**
     * Runs both steps in one transaction so that no reader sees the table above its cap between
     * them.
     */
    @Transaction
    fun insertAndTrim(story: StoryEntity) {
        insert(story)
        // Example: with 200 rows stored, inserting a new story makes 201, and the oldest by
        // insertionDate is deleted.
        trim(200)
    }

}
