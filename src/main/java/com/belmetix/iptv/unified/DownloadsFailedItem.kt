/*
 * Renders the failed download at a given list index, giving it a delete action bound to that item.
 */
package com.belmetix.iptv.unified

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class DownloadsFailedItem(
    private val items: List<DownloadItem>,
    private val onDelete: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // The action is reused until onDelete or item changes.
        FailedDownloadItem(
            item = item,
            onDelete = remember(onDelete, item) { DownloadDeleteAction(onDelete, item) }
        )
    }
}
