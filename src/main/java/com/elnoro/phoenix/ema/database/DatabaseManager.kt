package com.elnoro.phoenix.ema.database

import android.content.Context
import androidx.room.Room
import arrow.syntax.function.memoize
import com.elnoro.phoenix.ema.PhoenixApplication

object DatabaseManager {

    // Memoized so that repeated calls with the same arguments reuse the built database
    val createDatabase = { context: Context, databaseName: String ->
        Room.databaseBuilder(context, PhoenixDatabase::class.java, databaseName)
            .fallbackToDestructiveMigration()
            .build()
    }.memoize()

    /**
     * Built on first access, so the database file is only opened when something first asks for it.
     */
    val database: PhoenixDatabase by lazy {
        createDatabase(PhoenixApplication.appContext, databaseName)
    }

    /**
     * Read by the lazy block above; change it before the first access to database or the change
     * has no effect.
     */
    private var databaseName = "phoenix-db"

}
