package com.belmetix.iptv.unified.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One setting per key, its value stored as text (table settings).
 */
@Entity(tableName = "settings")
data class SettingsEntity(
    @PrimaryKey val key: String,
    val value: String
)
