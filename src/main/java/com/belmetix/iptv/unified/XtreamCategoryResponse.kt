package com.belmetix.iptv.unified

/**
 * Category response from Xtream API.
 */
data class XtreamCategoryResponse(
    val category_id: String = "",
    val category_name: String = "",
    val parent_id: Int = 0
)
