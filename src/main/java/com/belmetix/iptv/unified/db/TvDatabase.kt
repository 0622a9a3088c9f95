package com.belmetix.iptv.unified.db

import androidx.room.ConstructedBy
import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * Version 11 with no exported schema and no migrations shown, so any entity change here needs a
 * version bump and migration.
 */
@Database(
    entities = [
        ProviderConfigEntity::class, VodCategoryEntity::class,
        VodItemEntity::class, SeriesCategoryEntity::class, SeriesItemEntity::class, SeriesEpisodeEntity::class,
        SeriesSeasonEntity::class, FavoriteVodEntity::class, FavoriteSeriesEntity::class, FavoriteChannelEntity::class,
        LiveCategoryEntity::class, LiveChannelEntity::class, LiveProgrammeEntity::class, SettingsEntity::class, DownloadEntity::class
    ],
    version = 11, exportSchema = false
)
@ConstructedBy(TvDatabaseConstructor::class)
abstract class TvDatabase : RoomDatabase() { abstract fun dao(): TvDatabaseDao }
