package com.belmetix.iptv.unified

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/**
 * Adapts a per-item span lambda to the grid's index-based span callback, giving it the span scope
 * and the item.
 */
class DownloadsGridItemSpan(
    private val span: (LazyGridItemSpanScope, Int, DownloadItem) -> GridItemSpan,
    private val items: List<DownloadItem>
): Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int
    ): GridItemSpan {
        // The index must be a valid position in items; otherwise get throws.
        return (span(scope, index, items.get(index)))
    }
}
