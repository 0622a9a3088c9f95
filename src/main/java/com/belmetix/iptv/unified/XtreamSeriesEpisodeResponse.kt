package com.belmetix.iptv.unified

/**
 * One episode of get_series_info; the nested info values already take precedence here.
 */
data class XtreamSeriesEpisodeResponse(
    val id: String = "",
    val episode_num: Int = 0,
    val title: String = "",
    val plot: String = "",
    val rating: String = "",
    val container_extension: String = ""
)
