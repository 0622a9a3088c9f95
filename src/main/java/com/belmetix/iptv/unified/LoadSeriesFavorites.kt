/*
 * Stores the ids of at most 1000 favorite series, the first page from offset 0, as a set in
 * favoriteSeriesIds.
 */
package com.belmetix.iptv.unified

import com.belmetix.iptv.unified.db.TvDatabase
import kotlinx.coroutines.flow.update

internal suspend fun MainViewModel.loadSeriesFavorites(db: TvDatabase) {
    val favorites = db.dao().getFavoriteSeriesItemsPaged(1000, 0).map { it.id }.toSet()
    _state.update { it.copy(favoriteSeriesIds = favorites) }
}
