/*
 * A Room table row for a live category, keyed by a string id, with sortOrder defaulting to 0 and
 * isHidden to false.
 */
package com.belmetix.iptv.unified.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "live_categories")
data class LiveCategoryEntity(
    @PrimaryKey val id: String,
    val name: String,
    val sortOrder: Int = 0,
    val isHidden: Boolean = false
)
