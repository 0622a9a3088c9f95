package com.belmetix.iptv.unified.db

/**
 * Live category row; sortOrder defaults to 0 and isHidden to false when omitted.
 */
data class LiveCategoryEntity(
    val id: String,
    val name: String,
    val sortOrder: Int = 0,
    val isHidden: Boolean = false
)
