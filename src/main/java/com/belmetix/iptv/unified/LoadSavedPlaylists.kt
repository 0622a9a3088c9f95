/*
 * Reads every stored provider row, converts its type string with ProviderType.valueOf, which
 * throws on an unknown name, and replaces savedProviders in state.
 */
package com.belmetix.iptv.unified

import com.belmetix.iptv.unified.db.TvDatabase
import kotlinx.coroutines.flow.update

internal suspend fun MainViewModel.loadSavedPlaylists(db: TvDatabase) {
    val playlists =
        db.dao().getAllProviders().map {
            ProviderConfig(it.id, it.name, it.serverUrl, it.username, it.password, ProviderType.valueOf(it.type), it.isActive)
        }
    _state.update { it.copy(savedProviders = playlists) }
}
