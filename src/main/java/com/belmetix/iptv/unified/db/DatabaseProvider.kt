/*
 * Prepares a Room builder for TvDatabase that points at the absolute path of the app's database
 * file, resolved through the application context.
 */
package com.belmetix.iptv.unified.db

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * The app's database file through Room; open it with getRoomDatabase(builder, AndroidSQLiteDriver()).
 */
class DatabaseProvider(context: Context) {
    /**
     * The application context is kept so the builder does not hold on to a shorter-lived context.
     */
    private val appContext = context.applicationContext

    val builder: RoomDatabase.Builder<TvDatabase> = Room.databaseBuilder(
        appContext,
        TvDatabase::class.java,
        appContext.getDatabasePath(DATABASE_NAME).absolutePath
    )

    companion object {
        const val DATABASE_NAME = "tv_database.db"
    }
}
