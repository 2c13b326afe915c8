package com.elnoro.phoenix.ema.database.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Integer primary key; inserts replace on a matching id.
 */
@Entity(tableName = "server_config")
data class ServerConfig(@PrimaryKey(autoGenerate = true) val id: Int,
                        val value: String)
