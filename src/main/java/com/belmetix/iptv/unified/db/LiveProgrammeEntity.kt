package com.belmetix.iptv.unified.db

/**
 * One programme on a channel, timed by startMillis and stopMillis as Long millisecond values.
 */
data class LiveProgrammeEntity(
    val id: String,
    val channelId: String,
    val title: String,
    val description: String?,
    val startMillis: Long,
    val stopMillis: Long
)
