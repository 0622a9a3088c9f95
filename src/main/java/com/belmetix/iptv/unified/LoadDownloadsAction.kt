/*
 * Reloads every stored download and replaces the view model's downloads map, keyed by id.
 */
package com.belmetix.iptv.unified

import com.belmetix.iptv.unified.db.TvDatabase
import com.belmetix.iptv.unified.db.toModel
import kotlinx.coroutines.flow.update

class LoadDownloadsAction(private val db: TvDatabase, private val model: MainViewModel) {
    suspend fun run() {
        val list = db.dao().getAllDownloads().map { it.toModel() }
        // associateBy keeps the last entry for a repeated id, and update applies the copy
        // atomically.
        model._state.update { s -> s.copy(downloads = list.associateBy { it.id }) }
    }
}
