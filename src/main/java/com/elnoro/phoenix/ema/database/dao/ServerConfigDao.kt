/*
 * Stores server configuration strings and reads one of them back as an RxJava Maybe.
 */
package com.elnoro.phoenix.ema.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.elnoro.phoenix.ema.database.model.ServerConfig
import io.reactivex.Maybe

@Dao
interface ServerConfigDao {
    /**
     * Picks the row with the smallest ROWID, which is the oldest surviving insert, not the newest.
     */
    @Query("SELECT * FROM server_config ORDER BY ROWID ASC LIMIT 1")
    fun observeServerConfig(): Maybe<ServerConfig>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(content: ServerConfig)
}
