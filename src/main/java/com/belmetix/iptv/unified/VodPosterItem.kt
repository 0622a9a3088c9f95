/*
 * Renders one VOD poster card per grid index, with selection and favorite state taken from
 * AppState. It requests the next page as the user nears the end of the loaded items.
 */
package com.belmetix.iptv.unified

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect

internal class VodPosterItem(
    private val items: List<Any>,
    private val state: AppState,
    private val onLoadNextPage: () -> Unit,
    private val onVodSelected: (String) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        val item = items[index] as VodItem
        // With 40 visible items out of 100, indices 30 and up trigger a load. Because
        // LaunchedEffect is keyed on index, it runs once each time that index enters composition.
        if (index >= state.visibleVodItems.size - 10 && state.visibleVodItems.size < state.vodItemsTotalCount) {
            LaunchedEffect(index) { onLoadNextPage() }
        }
        VodPosterCard(
            item = item,
            isSelected = item.id == state.selectedVodItemId,
            isFavorite = item.id in state.favoriteVodIds,
            onClick = VodItemSelectAction(onVodSelected, item),
        )
    }
}
