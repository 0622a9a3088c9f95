/*
 * Room row for one download in the downloads table, keyed by a string id. The series, season and
 * episode fields and errorMessage default to null, and both sizes default to 0, so callers may
 * leave them out.
 */
package com.belmetix.iptv.unified.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "downloads")
data class DownloadEntity(
    @PrimaryKey val id: String,
    val title: String,
    val type: String,
    val remoteUrl: String,
    val localPath: String?,
    val progress: Float,
    val status: String,
    val addedAt: Long,
    val seriesId: String? = null,
    val seasonNumber: Int? = null,
    val episodeNumber: Int? = null,
    val errorMessage: String? = null,
    val totalSize: Long = 0L,
    val downloadedSize: Long = 0L,
    val iconUrl: String? = null
)
