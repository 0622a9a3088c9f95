/*
 * Starts a guide sync through the view model when no live programmes are stored.
 */
package com.belmetix.iptv.unified

import com.belmetix.iptv.unified.db.TvDatabase

class EpgEmptyCheck(private val db: TvDatabase, private val model: MainViewModel, private val provider: ProviderConfig) {
    suspend fun run() {
        val count = db.dao().getLiveProgrammesCount()
        // Any nonzero count, even a single row, skips the sync.
        if (count == 0) {
            Logger.d("MainViewModel", "EPG database is empty, forcing background guide sync...")
            model.syncEpgInternal(provider)
        }
    }
}
