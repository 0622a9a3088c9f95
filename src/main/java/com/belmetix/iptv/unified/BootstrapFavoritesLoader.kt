/*
 * Gathers the ids of favorite VOD and series items into two sets, VOD first.
 */
package com.belmetix.iptv.unified

import com.belmetix.iptv.unified.db.TvDatabase

class BootstrapFavoritesLoader(private val db: TvDatabase) {
    suspend fun load(): Pair<Set<String>, Set<String>> {
        // Only the single page requested with 1000 and 0 is read, and toSet drops repeated ids.
        val favVod = db.dao().getFavoriteVodItemsPaged(1000, 0).map { it.id }.toSet()
        val favSeries = db.dao().getFavoriteSeriesItemsPaged(1000, 0).map { it.id }.toSet()
        return Pair(favVod, favSeries)
    }
}
