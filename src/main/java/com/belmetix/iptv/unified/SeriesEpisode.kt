package com.belmetix.iptv.unified

/**
 * Series episode item.
 */
data class SeriesEpisode(
    val id: String,
    val seriesId: String,
    val seasonNumber: Int,
    val episodeNumber: Int,
    val title: String,
    val synopsis: String? = null,
    val rating: String? = null,
    val containerExtension: String = "mp4",
    val streamUrl: String,
    val iconUrl: String? = null
)
