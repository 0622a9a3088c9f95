package com.belmetix.iptv.unified

/**
 * get_series_info: the series' info plus its episodes keyed by season number.
 */
data class XtreamSeriesInfoResponse(
    val plot: String = "",
    val cover: String = "",
    val rating: String = "",
    val episodes: Map<Int, List<XtreamSeriesEpisodeResponse>> = emptyMap()
)
