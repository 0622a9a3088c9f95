package com.belmetix.iptv.unified

/**
 * get_short_epg reply; empty when the panel sends no listings.
 */
data class XtreamShortEpgResponse(
    val epg_listings: List<XtreamEpgListing> = emptyList()
)
