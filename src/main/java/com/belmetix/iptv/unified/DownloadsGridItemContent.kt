/*
 * Renders the grid cell at an index as a downloaded card, wiring its play and delete taps to the
 * item at that index.
 */
package com.belmetix.iptv.unified

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class DownloadsGridItemContent(
    private val items: List<DownloadItem>,
    private val onPlay: (DownloadItem) -> Unit,
    private val onDelete: (DownloadItem) -> Unit
) {
    @Composable
    fun invoke(
        scope: LazyGridItemScope,
        index: Int
    ) {
        val item = items.get(index)
        // remember, keyed on the callback and the item, keeps each action object across
        // recompositions until either of them changes.
        DownloadedCard(item = item, onPlay = remember(onPlay, item) { DownloadsGridPlayAction(onPlay, item) }, onDelete = remember(onDelete, item) { DownloadsGridDeleteAction(onDelete, item) })
    }
}
