/*
 * Room row for one category in the vod_categories table, keyed by a string id.
 */
package com.belmetix.iptv.unified.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "vod_categories")
data class VodCategoryEntity(
    @PrimaryKey val id: String,
    val name: String,
    val sortOrder: Int = 0,
    val isHidden: Boolean = false,
)
