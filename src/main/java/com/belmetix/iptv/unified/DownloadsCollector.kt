package com.belmetix.iptv.unified

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class DownloadsCollector(private val model: MainViewModel) : FlowCollector<DownloadItem> {
    override suspend fun emit(value: DownloadItem) {
        // A download the user cancelled or deleted does not come back under another status.
        if (value.id in model.cancelledDownloadIds) return
        // Keyed by id, so a later emission for the same download replaces the earlier entry.
        model._state.update { it.copy(downloads = it.downloads + (value.id to value)) }
    }
}
