/*
 * Loads one season's episodes from the database and sets them with the season number in a single
 * state update, so both change together.
 */
package com.belmetix.iptv.unified

import com.belmetix.iptv.unified.db.TvDatabase
import com.belmetix.iptv.unified.db.toModel
import kotlinx.coroutines.flow.update

suspend fun MainViewModel.selectSeason(db: TvDatabase, seriesId: String, seasonNumber: Int) {
    val eps = db.dao().getEpisodesForSeason(seriesId, seasonNumber).map { it.toModel() }
    _state.update { 
        it.copy(visibleSeriesEpisodes = eps, selectedSeriesSeasonNumber = seasonNumber) 
    }
}
