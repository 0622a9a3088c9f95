package com.belmetix.iptv.unified

/**
 * Lightweight entity for a favorite channel.
 */
data class FavoriteChannel(
    val providerId: String,
    val channelId: String,
    val name: String,
    val iconUrl: String? = null,
    val createdAt: Long
)
