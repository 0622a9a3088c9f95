/*
 * Room row for one item in the vod_items table; categoryId links it to a category by value only,
 * and there are indices on categoryId alone and on categoryId with name.
 */
package com.belmetix.iptv.unified.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "vod_items",
    indices = [
        Index("categoryId"),
        Index(
            value = ["categoryId", "name"],
            name = "index_vod_items_categoryId_name",
        ),
    ],
)
data class VodItemEntity(
    @PrimaryKey val id: String,
    val categoryId: String,
    val name: String,
    val iconUrl: String?,
    val description: String?,
    val synopsis: String?,
    val rating: String?,
    val year: Int? = null,
    val addedDate: Long? = null,
    val containerExtension: String?,
    val streamUrl: String?,
    val syncId: Long = 0L,
    val sortOrder: Int = 0,
)
