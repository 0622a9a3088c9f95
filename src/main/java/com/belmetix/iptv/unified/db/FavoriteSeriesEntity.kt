/*
 * Room row for a favourite series; its key pairs the series with the provider, and the providerId
 * index speeds per-provider queries.
 */
package com.belmetix.iptv.unified.db

import androidx.room.Entity
import androidx.room.Index

@Entity(
    tableName = "favorite_series",
    primaryKeys = ["seriesId", "providerId"],
    indices = [Index("providerId")]
)
data class FavoriteSeriesEntity(
    val seriesId: String,
    val providerId: String,
    val name: String,
    val iconUrl: String?,
    val createdAt: Long = 0L
)
