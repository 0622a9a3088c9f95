/*
 * Renders one VOD category chip per lazy list index, marks it selected when its id matches the
 * selected category in AppState, and hands clicks to VodCategorySelectAction.
 */
package com.belmetix.iptv.unified

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class VodCategoryChips(
    private val items: List<Any>,
    private val state: AppState,
    private val onCategorySelected: (String) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Throws ClassCastException when the entry is not a VodCategory.
        val category = items[index] as VodCategory
        FocusableChip(
            text = category.name,
            isSelected = category.id == state.selectedVodCategoryId,
            onClick = VodCategorySelectAction(onCategorySelected, category),
        )
    }
}
