package com.elnoro.phoenix.ema.database.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Integer primary key; inserts replace on a matching id.
 */
@Entity
data class ServerConfig(@PrimaryKey val id: Int,
                        val value: String)
