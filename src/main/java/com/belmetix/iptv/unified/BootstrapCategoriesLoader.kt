/*
 * Reads the stored VOD, series and live categories one after another and converts each entity to
 * its model type.
 */
package com.belmetix.iptv.unified

import com.belmetix.iptv.unified.db.TvDatabase
import com.belmetix.iptv.unified.db.toModel

class BootstrapCategoriesLoader(private val db: TvDatabase) {
    suspend fun load(): Triple<List<VodCategory>, List<SeriesCategory>, List<LiveCategory>> {
        val vod = db.dao().getVodCategories().map { it.toModel() }
        val series = db.dao().getSeriesCategories().map { it.toModel() }
        val live = db.dao().getLiveCategories().map { it.toModel() }
        // The order is fixed: VOD first, then series, then live.
        return Triple(vod, series, live)
    }
}
