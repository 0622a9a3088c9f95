/*
 * A Room table row for one programme on a channel.
 */
package com.belmetix.iptv.unified.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * startMillis and stopMillis are plain Long columns, and nothing here checks that the stop comes
 * after the start. channelId is an unchecked string.
 */
@Entity(tableName = "live_programmes")
data class LiveProgrammeEntity(
    @PrimaryKey val id: String,
    val channelId: String,
    val title: String,
    val description: String?,
    val startMillis: Long,
    val stopMillis: Long
)
