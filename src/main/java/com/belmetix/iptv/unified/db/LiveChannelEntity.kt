/*
 * A Room table row for a live channel, with a stream URL and the current and next programme text.
 */
package com.belmetix.iptv.unified.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * categoryId is a plain string column with no declared foreign key, so Room does not check it
 * against another table. The now and next titles are required, while their times and descriptions
 * may be null.
 */
@Entity(tableName = "live_channels")
data class LiveChannelEntity(
    @PrimaryKey val id: String,
    val categoryId: String,
    val name: String,
    val iconUrl: String?,
    val epgChannelId: String?,
    val nowTitle: String,
    val nowTime: String?,
    val nowDescription: String?,
    val nextTitle: String,
    val nextTime: String?,
    val streamUrl: String,
    val sortOrder: Int = 0
)
