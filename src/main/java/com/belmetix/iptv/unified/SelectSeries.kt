/*
 * Opens a series' detail screen in two stages. It first resets the selection, navigates, and shows
 * any seasons and first-season episodes cached in the database. It then reloads details from the
 * active provider, updates the state and writes the result back to the database.
 */
package com.belmetix.iptv.unified

import com.belmetix.iptv.unified.db.TvDatabase
import com.belmetix.iptv.unified.db.toEntity
import com.belmetix.iptv.unified.db.toModel
import kotlinx.coroutines.flow.update

internal suspend fun MainViewModel.selectSeries(db: TvDatabase, seriesId: String) {
    // If the series is not stored, nothing changes and no navigation happens.
    val item = db.dao().getSeriesItemById(seriesId)?.toModel() ?: return
    // Clearing seasons and episodes keeps the previous series' lists off the new screen.
    _state.update {
        it.copy(
            selectedSeriesItem = item,
            selectedSeriesId = seriesId,
            seriesSeasons = emptyList(),
            visibleSeriesEpisodes = emptyList(),
            selectedSeriesSeasonNumber = null
        )
    }
    onNavigate(AppScreen.SeriesDetails(seriesId))
    // Show cached seasons first, then refresh from the provider.
    val cachedSeasons = db.dao().getSeriesSeasons(seriesId).map { it.toModel() }
    if (cachedSeasons.isNotEmpty()) {
        val seasonNumber = cachedSeasons.firstOrNull()?.seasonNumber ?: 1
        val cachedEpisodes = db.dao().getEpisodesForSeason(seriesId, seasonNumber).map { it.toModel() }
        _state.update {
            it.copy(
                seriesSeasons = cachedSeasons,
                visibleSeriesEpisodes = cachedEpisodes,
                selectedSeriesSeasonNumber = seasonNumber
            )
        }
    }
    val provider = _state.value.provider ?: return
    // If loading throws or returns null, the cached view stays and nothing is written back.
    val loaded = runCatching { repository.loadSeriesDetails(provider, item) }.getOrNull() ?: return
    // With no seasons returned, season 1 is selected, so only episodes numbered 1 show.
    val firstSeason = loaded.second.firstOrNull()?.seasonNumber ?: 1
    val episodes = loaded.third.filter { it.seasonNumber == firstSeason }
    _state.update {
        it.copy(
            selectedSeriesItem = loaded.first,
            seriesSeasons = loaded.second,
            visibleSeriesEpisodes = episodes,
            selectedSeriesSeasonNumber = firstSeason
        )
    }
    // Save errors are ignored because the state already holds the loaded details.
    runCatching {
        db.dao().replaceSeriesDetails(
            seriesId,
            loaded.second.map { season -> season.toEntity(seriesId) },
            loaded.third.map { episode -> episode.toEntity(seriesId) }
        )
    }
}
