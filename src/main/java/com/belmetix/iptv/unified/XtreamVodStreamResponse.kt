package com.belmetix.iptv.unified

/**
 * Movie stream info from Xtream API (get_vod_streams).
 */
data class XtreamVodStreamResponse(
    val num: Int? = null,
    val name: String? = null,
    val stream_type: String? = null,
    val stream_id: Int? = null,
    val stream_icon: String? = null,
    val rating: String? = null,
    val plot: String? = null,
    val added: String? = null,
    val last_modified: String? = null,
    val year: String? = null,
    val category_id: String? = null,
    val container_extension: String? = null,
    val direct_source: String? = null
)
