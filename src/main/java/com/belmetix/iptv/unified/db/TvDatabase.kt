package com.belmetix.iptv.unified.db

import androidx.room.ConstructedBy
import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * Version 1 with no exported schema and no migrations shown, so any entity change here needs a
 * version bump and migration.
 */
@Database(
    entities = [
        CategoryEntity::class, ChannelEntity::class,
        MovieItemEntity::class, SeriesItemEntity::class, SeriesEpisodeEntity::class,
        SeriesSeasonEntity::class,
        IptvUserEntity::class, RecentEntity::class, FavoriteEntity::class
    ],
    version = 1, exportSchema = false
)
@ConstructedBy(TvDatabaseConstructor::class)
abstract class TvDatabase : RoomDatabase() { abstract fun dao(): TvDatabaseDao }
