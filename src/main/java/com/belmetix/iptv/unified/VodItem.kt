/*
 * Describes one on-demand video, linked to its category by categoryId. Only id, categoryId, name
 * and streamUrl must be given, and containerExtension defaults to mp4.
 */
package com.belmetix.iptv.unified

data class VodItem(
    val id: String,
    val categoryId: String,
    val name: String,
    val iconUrl: String? = null,
    val description: String? = null,
    val synopsis: String? = null,
    val rating: String? = null,
    val year: Int? = null,
    val addedDate: Long? = null,
    val containerExtension: String = "mp4",
    val streamUrl: String
)
