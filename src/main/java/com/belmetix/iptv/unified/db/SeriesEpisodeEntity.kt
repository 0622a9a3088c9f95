/*
 * Room row for one episode, filed under its series and season with an explicit sort position.
 */
package com.belmetix.iptv.unified.db

import androidx.room.Entity
import androidx.room.Index

/**
 * Composite key (seriesId, id) lets an episode id recur across series but only once per series;
 * the indices support season lookups ordered by episodeNumber or sortOrder.
 */
@Entity(
    tableName = "series_episodes",
    primaryKeys = ["seriesId", "id"],
    indices = [
        Index(value = ["seriesId"]),
        Index(value = ["seriesId", "seasonNumber"]),
        Index(value = ["seriesId", "seasonNumber", "episodeNumber"]),
        Index(value = ["seriesId", "seasonNumber", "sortOrder"])
    ]
)
data class SeriesEpisodeEntity(
    val id: String,
    val seriesId: String,
    val seasonNumber: Int,
    val episodeNumber: Int,
    val title: String,
    val synopsis: String?,
    val rating: String?,
    val containerExtension: String?,
    val streamUrl: String?,
    val iconUrl: String? = null,
    val sortOrder: Int = 0
)
