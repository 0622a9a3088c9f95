/*
 * Draws one poster card in the series grid from the item at the given index, and marks the card as
 * focused, selected and favourite from the state.
 */
package com.belmetix.iptv.unified

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

/**
 * Composable for a single grid item with focus handling and pagination.
 */
class SeriesBrowserGridItem(
    private val items: List<SeriesItem>,
    private val state: AppState,
    private val onLoadNextPage: () -> Unit,
    private val selectedItemFR: FocusRequester,
    private val onSeriesSelected: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val item = items[index]
        // Asks for the next page when this index is within the last 10 visible items and fewer
        // items are loaded than the total. For example, with 50 visible of 200, indexes 40 and
        // above trigger a load.
        if (index >= state.visibleSeriesItems.size - 10 && state.visibleSeriesItems.size < state.seriesItemsTotalCount) {
            // Keyed on index, so the load starts once when this item enters composition and not on
            // each recomposition.
            LaunchedEffect(index) { onLoadNextPage() }
        }
        val isFocused = item.id == state.focusedSeriesId
        val isSelected = item.id == state.selectedSeriesId
        val isFavorite = state.favoriteSeriesIds.contains(item.id)
        // Only the focused card attaches the shared focus requester, so a focus request lands on
        // that card.
        val modifier = if (isFocused) Modifier.focusRequester(selectedItemFR) else Modifier
        SeriesPosterCard(item, isSelected, modifier, isFavorite, SeriesItemSelectFromList(onSeriesSelected, item))
    }
}
