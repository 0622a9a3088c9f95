/*
 * Toggles a VOD item in the favorites table, using its stored name and icon when adding, then
 * reloads VOD favorites.
 */
package com.belmetix.iptv.unified

import com.belmetix.iptv.unified.db.FavoriteVodEntity
import com.belmetix.iptv.unified.db.TvDatabase

suspend fun MainViewModel.toggleFavoriteVod(db: TvDatabase, vodId: String) {
    val dao = db.dao()
    val isFav = dao.isVodFavorite(vodId)
    if (isFav) {
        dao.deleteFavoriteVod(vodId)
    } else {
        // Unknown ids return before the reload.
        val vod = dao.getVodItemById(vodId) ?: return
        dao.upsertFavoriteVod(
            FavoriteVodEntity(
                vodId = vodId,
                providerId = _state.value.provider?.id ?: "",
                name = vod.name,
                iconUrl = vod.iconUrl,
                createdAt = PlatformUtils.currentTimeMillis()
            )
        )
    }
    loadVodFavorites()
    // Reselecting the open favorites category rebuilds its list with the change.
    if (_state.value.selectedVodCategoryId == "favorites") {
        onVodCategorySelected("favorites")
    }
}
