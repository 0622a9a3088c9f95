/*
 * Adds or removes a live channel from the favorites table based on its stored state, then reloads
 * favorites and reselects the favorites category when it is open.
 */
package com.belmetix.iptv.unified

import com.belmetix.iptv.unified.db.FavoriteChannelEntity
import com.belmetix.iptv.unified.db.TvDatabase

suspend fun MainViewModel.toggleFavoriteChannel(db: TvDatabase, channelId: String) {
    val dao = db.dao()
    val isFav = dao.isChannelFavorite(channelId)
    if (isFav) {
        dao.deleteFavoriteChannel(channelId)
    } else {
        // Name and icon come from the visible channels, else the visible EPG guides; a channel in
        // neither returns with nothing saved or reloaded.
        val channel = _state.value.visibleChannels.firstOrNull { it.id == channelId }
            ?: _state.value.visibleLiveEpgGuides.firstOrNull { it.channel.id == channelId }?.channel
            ?: return
        dao.upsertFavoriteChannel(
            FavoriteChannelEntity(
                channelId = channelId,
                providerId = _state.value.provider?.id ?: "",
                name = channel.name,
                iconUrl = channel.iconUrl,
                createdAt = PlatformUtils.currentTimeMillis()
            )
        )
    }
    // refresh favorites list
    loadFavorites()
    if (_state.value.selectedCategoryId == "favorites") {
        onCategorySelected("favorites")
    }
}
