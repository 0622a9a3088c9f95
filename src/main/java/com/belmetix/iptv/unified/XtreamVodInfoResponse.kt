package com.belmetix.iptv.unified

/**
 * The info section of get_vod_info; blank when the panel sends none.
 */
data class XtreamVodInfoResponse(
    val plot: String = "",
    val description: String = "",
    val movieImage: String = "",
    val rating: String = ""
)
