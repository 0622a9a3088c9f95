/*
 * Renders the category chip at a list index, marking it selected when its id matches the app
 * state's selected category id, with a remembered click handler.
 */
package com.belmetix.iptv.unified

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class LiveBrowserCategoryItem(
    private val items: List<LiveCategory>,
    private val state: AppState,
    private val onCategorySelected: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val category = items[index]
        FocusableChip(
            text = category.name,
            isSelected = category.id == state.selectedCategoryId,
            onClick = remember(onCategorySelected, category) {
                // Rebuilt only when the callback or category changes, so the chip gets the same
                // onClick across recompositions.
                LiveBrowserCategoryClick(
                    onCategorySelected = onCategorySelected,
                    category = category
                )
            }
        )
    }
}
