/*
 * Makes a stored provider the active one by clearing all active flags and cached content and
 * marking the chosen provider active. It then points the state at that provider on the live
 * browser and starts a full sync.
 */
package com.belmetix.iptv.unified

import com.belmetix.iptv.unified.db.TvDatabase
import kotlinx.coroutines.flow.update

internal suspend fun MainViewModel.switchPlaylist(db: TvDatabase, playlistId: String) {
    db.dao().unsetActiveProviders()
    db.dao().clearAllContent()
    // An unknown id returns here after clearing has already run, so no provider is left active.
    val entity = db.dao().getAllProviders().firstOrNull { it.id == playlistId } ?: return
    db.dao().upsertProvider(entity.copy(isActive = true))
    val provider = ProviderConfig(
        entity.id,
        entity.name,
        entity.serverUrl,
        entity.username,
        entity.password,
        ProviderType.valueOf(entity.type),
        true
    )
    _state.update {
        it.copy(
            currentScreen = AppScreen.LiveBrowser,
            provider = provider,
            searchQuery = "",
            searchResults = SearchResults(),
            selectedCategoryId = "all"
        )
    }
    // The saved list shows the new active playlist while its content is refetched.
    loadSavedPlaylists()
    syncAll(provider)
}
