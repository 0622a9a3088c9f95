package com.belmetix.iptv.unified

/**
 * Series info from Xtream API (get_series).
 */
data class XtreamSeriesStreamResponse(
    val num: Int? = null,
    val name: String? = null,
    val series_id: Int? = null,
    val cover: String? = null,
    val plot: String? = null,
    val rating: String? = null,
    val last_modified: String? = null,
    val year: String? = null,
    val category_id: String? = null
)
