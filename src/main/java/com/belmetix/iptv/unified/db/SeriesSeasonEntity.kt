/*
 * Room row naming one season of a series, with a sort position.
 */
package com.belmetix.iptv.unified.db

import androidx.room.Entity
import androidx.room.Index

/**
 * Key is (seriesId, seasonNumber), not id, so two rows with the same season number for one series
 * collide.
 */
@Entity(
    tableName = "series_seasons",
    primaryKeys = ["seriesId", "seasonNumber"],
    indices = [Index(value = ["seriesId"]), Index(value = ["seriesId", "sortOrder"])]
)
data class SeriesSeasonEntity(
    val id: String,
    val seriesId: String,
    val seasonNumber: Int,
    val name: String,
    val sortOrder: Int = 0
)
