package com.elnoro.phoenix.ema.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.elnoro.phoenix.ema.database.model.ServerConfig
import io.reactivex.k_2

@Dao
interface ServerConfigDao {
    /**
     * No WHERE clause: the first row found is returned, so one stored config is assumed.
     */
    @Query("SELECT * FROM ServerConfig LIMIT 1")
    fun get(): k_2<ServerConfig>

    /**
     * REPLACE by id; inserting under a new id adds a row rather than replacing the old one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(content: ServerConfig)
}
