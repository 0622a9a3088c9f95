/*
 * Room row for one series listing, linked to its category and a syncId by plain values rather than
 * foreign keys.
 */
package com.belmetix.iptv.unified.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The (categoryId, sortOrder) index supports ordered listing inside a category; the syncId index
 * supports finding rows by that value.
 */
@Entity(
    tableName = "series_items",
    indices = [Index(value = ["categoryId", "sortOrder"]), Index(value = ["syncId"])]
)
data class SeriesItemEntity(
    @PrimaryKey val id: String,
    val categoryId: String,
    val name: String,
    val iconUrl: String?,
    val description: String?,
    val synopsis: String?,
    val rating: String?,
    val year: Int? = null,
    val addedDate: Long? = null,
    val syncId: Long = 0,
    val sortOrder: Int = 0
)
