/*
 * Adds or removes a series from the favorites table based on its stored state, then reloads series
 * favorites and reselects the favorites series category if it is selected.
 */
package com.belmetix.iptv.unified

import com.belmetix.iptv.unified.db.FavoriteSeriesEntity
import com.belmetix.iptv.unified.db.TvDatabase

suspend fun MainViewModel.toggleFavoriteSeries(db: TvDatabase, seriesId: String) {
    val dao = db.dao()
    val isFav = dao.isSeriesFavorite(seriesId)
    if (isFav) {
        dao.deleteFavoriteSeries(seriesId)
    } else {
        // A series id missing from the database returns early, so nothing is saved or reloaded.
        val series = dao.getSeriesItemById(seriesId) ?: return
        dao.upsertFavoriteSeries(
            FavoriteSeriesEntity(
                seriesId = seriesId,
                providerId = _state.value.provider?.id ?: "",
                name = series.name,
                iconUrl = series.iconUrl,
                createdAt = PlatformUtils.currentTimeMillis()
            )
        )
    }
    loadSeriesFavorites()
    if (_state.value.selectedSeriesCategoryId == "favorites") {
        onSeriesCategorySelected("favorites")
    }
}
