/*
 * Renders the list row at an index as an active download, whose cancel calls back with that item's
 * id.
 */
package com.belmetix.iptv.unified

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class DownloadsScreenItemContent(
    private val items: List<DownloadItem>,
    private val onCancel: (String) -> Unit
) {
    @Composable
    fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val item = items.get(index)
        // remember keeps one cancel action per callback and item pair.
        ActiveDownloadItem(item = item, onCancel = remember(onCancel, item) { DownloadCancelAction(onCancel, item) })
    }
}
