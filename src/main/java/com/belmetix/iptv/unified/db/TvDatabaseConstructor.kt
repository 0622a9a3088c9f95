package com.belmetix.iptv.unified.db

import androidx.room.RoomDatabaseConstructor

// Creates the hand-written TvDatabase_Impl (Android-only build: no expect/actual).
object TvDatabaseConstructor : RoomDatabaseConstructor<TvDatabase> { override fun initialize(): TvDatabase = TvDatabase_Impl() }
