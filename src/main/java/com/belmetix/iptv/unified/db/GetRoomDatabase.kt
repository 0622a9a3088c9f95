/*
 * Builds the TvDatabase from a caller-supplied Room builder and SQLite driver, running queries on
 * the IO dispatcher with write-ahead logging and destructive fallback when a migration is missing.
 */
@file:JvmName("TvDatabaseKt")

package com.belmetix.iptv.unified.db

import androidx.room.RoomDatabase
import androidx.sqlite.SQLiteDriver
import kotlinx.coroutines.Dispatchers

fun getRoomDatabase(
    builder: RoomDatabase.Builder<TvDatabase>,
    driver: SQLiteDriver
): TvDatabase {
    return builder
        .setDriver(driver)
        .setQueryCoroutineContext(Dispatchers.IO)
        .setJournalMode(RoomDatabase.JournalMode.WRITE_AHEAD_LOGGING)
        .fallbackToDestructiveMigration(true)
        .build()
}
