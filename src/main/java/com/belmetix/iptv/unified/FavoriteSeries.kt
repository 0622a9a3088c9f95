/*
 * Records a provider's favorite series with its name, an optional icon and its creation time.
 */
package com.belmetix.iptv.unified

data class FavoriteSeries(
    val providerId: String,
    val seriesId: String,
    val name: String,
    val iconUrl: String? = null,
    val createdAt: Long
)
