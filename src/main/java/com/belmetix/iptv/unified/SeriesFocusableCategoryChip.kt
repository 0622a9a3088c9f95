/*
 * Draws a full-width focusable chip for the series category at an index, and a click goes through
 * SeriesCategoryFocusSelect with contentFocusRequester. The chip for the selected category also
 * carries selectedCategoryFR.
 */
package com.belmetix.iptv.unified

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

class SeriesFocusableCategoryChip(
    val items: List<Any?>,
    val state: AppState,
    val onCategorySelected: (String) -> Unit,
    val selectedCategoryFR: FocusRequester,
    val contentFocusRequester: FocusRequester,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        items[index].let {
            val category = it as SeriesCategory
            // Only the chip that matches the selected category attaches selectedCategoryFR, so a
            // focus request on it lands on the current category.
            val isSelected = category.id == state.selectedSeriesCategoryId
            FocusableChip(
                text = category.name,
                isSelected = isSelected,
                onClick = remember(onCategorySelected, category) {
                    SeriesCategoryFocusSelect(
                        contentFocusRequester,
                        onCategorySelected,
                        category
                    )
                },
                modifier = Modifier.fillMaxWidth().then(
                    if (isSelected) Modifier.focusRequester(selectedCategoryFR) else Modifier
                )
            )
        }
    }
}
