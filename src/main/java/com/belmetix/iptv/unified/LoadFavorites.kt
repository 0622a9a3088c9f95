/*
 * Refreshes the view model's favorite-channel id set from the favorite live channels stored in the
 * database.
 */
package com.belmetix.iptv.unified

import com.belmetix.iptv.unified.db.TvDatabase
import kotlinx.coroutines.flow.update

internal suspend fun MainViewModel.loadFavorites(db: TvDatabase) {
    val fav = db.dao().getFavoriteLiveChannels()
    // Only the ids are kept, and duplicates collapse in the set.
    _state.update { cur ->
        cur.copy(favoriteChannelIds = fav.map { it.id }.toSet())
    }
}
