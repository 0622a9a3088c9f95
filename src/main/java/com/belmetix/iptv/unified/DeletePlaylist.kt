/*
 * Deletes the provider with this id, then reloads the saved playlists so the list drops it.
 */
package com.belmetix.iptv.unified

import com.belmetix.iptv.unified.db.TvDatabase

suspend fun MainViewModel.deletePlaylist(db: TvDatabase, playlistId: String) {
    db.dao().deleteProvider(playlistId)
    loadSavedPlaylists()
}
