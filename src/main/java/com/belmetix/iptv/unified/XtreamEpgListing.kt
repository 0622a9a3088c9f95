package com.belmetix.iptv.unified

/**
 * EPG program listing from Xtream API.
 */
data class XtreamEpgListing(
    val title: String = "",
    val start: String = "",
    val end: String = "",
    val start_timestamp: Long = 0L,
    val stop_timestamp: Long = 0L
)
