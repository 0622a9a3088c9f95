/*
 * Holds one series in a category; only id, categoryId and name are required, the rest default to
 * null.
 */
package com.belmetix.iptv.unified

data class SeriesItem(
    val id: String,
    val categoryId: String,
    val name: String,
    val iconUrl: String? = null,
    val description: String? = null,
    val synopsis: String? = null,
    val rating: String? = null,
    val year: Int? = null,
    val addedDate: Long? = null
)
