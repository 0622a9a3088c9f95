/*
 * Draws one VOD grid cell. The item at the index is cast to VodItem, and its focus, playing and
 * favorite flags are read from AppState before a poster card is shown. Paging is requested when
 * the cell is near the end of the loaded items.
 */
package com.belmetix.iptv.unified

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

internal class VodGridItemContent(
    private val items: List<*>,
    private val state: AppState,
    private val onLoadNextPage: () -> Unit,
    private val selectedItemFR: FocusRequester,
    private val onVodSelected: (String) -> Unit
) {

    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        with(scope) {
            val item = items[index] as VodItem
            // Request the next page once the grid gets close to the end of the loaded items
            if (index >= state.visibleVodItems.size - 10 && state.visibleVodItems.size < state.vodItemsTotalCount) {
                // The effect is keyed on index, so the load runs once when a cell in the last ten
                // loaded items enters composition. With 50 loaded of 200, indexes 40 to 49
                // qualify.
                LaunchedEffect(index) { onLoadNextPage() }
            }
            val isFocused = item.id == state.focusedVodItemId
            val isPlaying = item.id == state.selectedVodItemId
            val isFavorite = item.id in state.favoriteVodIds

            VodPosterCard(
                modifier = if (isFocused) {
                    // Only the focused item's card takes the shared requester.
                    Modifier.focusRequester(selectedItemFR)
                } else Modifier,
                item =  item,
                isSelected = isPlaying,
                isFavorite = isFavorite,
                onClick = VodGridItemSelectAction(onVodSelected, item)
            )
        }
    }

}
