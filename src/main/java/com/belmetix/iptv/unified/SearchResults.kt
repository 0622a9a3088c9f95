package com.belmetix.iptv.unified

/**
 * Unified search results.
 */
data class SearchResults(
    val channels: List<LiveChannel> = emptyList(),
    val vodItems: List<VodItem> = emptyList(),
    val seriesItems: List<SeriesItem> = emptyList()
)
