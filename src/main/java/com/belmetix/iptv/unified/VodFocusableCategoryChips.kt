/*
 * Renders one full-width focusable category chip per index. Only the selected chip is attached to
 * the shared selectedCategoryFR, so a focus request on that requester lands on the current
 * category. A click first moves focus to the content area and then reports the category id.
 */
package com.belmetix.iptv.unified

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

internal class VodFocusableCategoryChips(
    private val items: List<Any>,
    private val state: AppState,
    private val onCategorySelected: (String) -> Unit,
    private val selectedCategoryFR: FocusRequester,
    private val contentFocusRequester: FocusRequester,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val category = items[index] as VodCategory
        val selected = category.id == state.selectedVodCategoryId
        FocusableChip(
            text = category.name,
            isSelected = selected,
            onClick = {
                try { contentFocusRequester.requestFocus() } catch (_: Exception) {}
                onCategorySelected(category.id)
            },
            modifier = Modifier
                .fillMaxWidth()
                .then(if (selected) Modifier.focusRequester(selectedCategoryFR) else Modifier),
        )
    }
}
