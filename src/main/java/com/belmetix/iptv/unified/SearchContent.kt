/*
 * Builds combined live, VOD and series search results for a query and stores them in state.
 */
package com.belmetix.iptv.unified

import com.belmetix.iptv.unified.db.TvDatabase
import com.belmetix.iptv.unified.db.toModel
import kotlinx.coroutines.flow.update

// SEARCH
suspend fun MainViewModel.searchContent(query: String, db: TvDatabase) {
    val q = "%$query%"
    // Live results come only from channels already visible, matched case-insensitively in memory
    // rather than from the database.
    val liveResults = _state.value.visibleChannels.filter { it.name.contains(query, ignoreCase = true) }
    val vodResults = db.dao().searchVod(q).map { it.toModel() }
    val seriesResults = db.dao().searchSeries(q).map { it.toModel() }
    
    _state.update { it.copy(searchResults = SearchResults(liveResults, vodResults, seriesResults)) }
}
