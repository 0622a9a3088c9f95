/*
 * Draws the series poster card at a grid index, marked as selected and as a favorite from the
 * state, and asks for the next page as the user nears the end of the loaded items.
 */
package com.belmetix.iptv.unified

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember

class SeriesPosterItem(val items: List<Any?>,val state: AppState,val onLoadNextPage: () -> Unit,val onSeriesSelected: (String) -> Unit) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        items[index].let {
            val item = it as SeriesItem
            // Near the end of the loaded items, request the next page.
            if (index >= state.visibleSeriesItems.size - 10 && state.visibleSeriesItems.size < state.seriesItemsTotalCount) {
                LaunchedEffect(index) { SeriesLoadNextPage(onLoadNextPage) }
            }
            SeriesPosterCard(
                item = item,
                isSelected = item.id == state.selectedSeriesId,
                isFavorite = state.favoriteSeriesIds.contains(item.id),
                onClick = remember(onSeriesSelected, item) { SeriesItemSelect(onSeriesSelected, item) }
            )
        }
    }
}
