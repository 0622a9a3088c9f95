/*
 * Room row for a favourite channel; its key pairs the channel with the provider, and the
 * providerId index speeds per-provider queries.
 */
package com.belmetix.iptv.unified.db

import androidx.room.Entity
import androidx.room.Index

@Entity(
    tableName = "favorite_channels",
    primaryKeys = ["channelId", "providerId"],
    indices = [Index("providerId")]
)
data class FavoriteChannelEntity(
    val channelId: String,
    val providerId: String,
    val name: String,
    val iconUrl: String?,
    val createdAt: Long = 0L
)
