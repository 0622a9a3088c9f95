/*
 * Draws the lazy-list chip for the series category at an index, shown as selected when its id
 * equals the state's selected series category id.
 */
package com.belmetix.iptv.unified

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class SeriesCategoryChip(val items: List<Any?>, val state: AppState, val onCategorySelected: (String) -> Unit) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        items[index].let {
            // The cast throws ClassCastException if the item at this index is not a
            // SeriesCategory.
            val category = it as SeriesCategory
            FocusableChip(
                text = category.name,
                isSelected = category.id == state.selectedSeriesCategoryId,
                onClick = remember(onCategorySelected, category) { SeriesCategorySelect(onCategorySelected, category) }
            )
        }
    }
}
