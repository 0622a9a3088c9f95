/*
 * Draws one category chip in a lazy list. It looks up the category at the given index and marks
 * the chip selected when the category's id equals the app state's selected EPG category id. A
 * click passes that id to onCategorySelected. Only the chip at index 0 gets the shared focus
 * requester, so focus can be sent to the first category.
 */
package com.belmetix.iptv.unified

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

internal class EpgCategoryItem(
    private val items: List<LiveCategory>,
    private val state: AppState,
    private val onCategorySelected: (String?) -> Unit,
    private val firstCategoryFocusRequester: FocusRequester
) : Function4<LazyItemScope, Int, Composer?, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer?,
        changed: Int
    ) {
        val category = items[index]
        val name = category.name
        val isSelected = state.selectedEpgCategoryId == category.id

        // The composer is forced non-null, so a call with a null composer throws before anything
        // is drawn.
        composer!!.invokeComposable { FocusableChip(
            text = name,
            isSelected = isSelected,
            onClick = { onCategorySelected(category.id) },
            modifier = Modifier
                .fillMaxWidth()
                .then(if (index == 0) Modifier.focusRequester(firstCategoryFocusRequester) else Modifier)
        ) }
    }
}
