package com.belmetix.iptv.unified

import com.belmetix.iptv.unified.db.TvDatabase
import com.belmetix.iptv.unified.db.toModel
import kotlinx.coroutines.flow.update

/**
 * Shows channels for "all", "favorites" or a category id. A reset starts at offset 0; otherwise
 * loading continues after the channels already visible.
 */
internal suspend fun MainViewModel.loadPagedChannels(
    reset: Boolean,
    categoryId: String,
    db: TvDatabase
) {
    // Read before any reset update, so a reset ignores the old list length.
    val offset = if (reset) 0 else _state.value.visibleChannels.size

    // On reset, clear the visible list and record the category's total size
    if (reset) {
        // Uses the same category keys as the load below, so the count and the list follow one
        // selection rule.
        val totalCount = when (categoryId) {
            "all" -> db.dao().getAllLiveChannels().size
            "favorites" -> db.dao().getFavoriteLiveChannels().size
            else -> db.dao().getLiveChannelsByCategory(categoryId).size
        }
        // Clearing first means observers briefly see an empty list with the new total.
        _state.update {
            it.copy(visibleChannels = emptyList(), channelsTotalCount = totalCount)
        }
    }

    // Any key other than "all" or "favorites" is taken as a category id.
    val entities = when (categoryId) {
        "all" -> db.dao().getAllLiveChannels()
        "favorites" -> db.dao().getFavoriteLiveChannels()
        else -> db.dao().getLiveChannelsByCategory(categoryId)
    }

    // Channels already shown are skipped, so a next page adds only the ones after them.
    val channels = entities.drop(offset).map { it.toModel() }


    // A reset replaces the list; otherwise the fetched channels are appended to those already
    // visible.
    _state.update { cur ->
        val visible = if (reset) channels else cur.visibleChannels + channels
        cur.copy(
            visibleChannels = visible
        )
    }

}
