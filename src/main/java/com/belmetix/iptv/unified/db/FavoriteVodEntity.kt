/*
 * Room row for a favourite VOD item; its key pairs the item with the provider, and the providerId
 * index speeds per-provider lookups.
 */
package com.belmetix.iptv.unified.db

import androidx.room.Entity
import androidx.room.Index

@Entity(
    tableName = "favorite_vod",
    primaryKeys = ["vodId", "providerId"],
    indices = [Index("providerId")]
)
data class FavoriteVodEntity(
    val vodId: String,
    val providerId: String,
    val name: String,
    val iconUrl: String?,
    val createdAt: Long = 0L
)
