package com.belmetix.iptv.unified

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

/**
 * Draws one category chip. The chip at index 0 gets the first-category focus requester so focus
 * can be sent to the start of the list.
 */
internal class EpgCategoryItem(
    private val items: List<LiveCategory>,
    private val state: AppState,
    private val onCategorySelected: (String?) -> Unit,
    private val firstCategoryFocusRequester: FocusRequester
) : Function4<LazyItemScope, Int, Composer?, Int, Unit> {
    override fun invoke(
        p1: LazyItemScope,
        p2: Int,
        p3: Composer?,
        p4: Int
    ) {
        val category = items[p2]
        val name = category.name
        // Matching on id lets a null selectedEpgCategoryId select a category whose id is also
        // null.
        val isSelected = state.selectedEpgCategoryId == category.id

        p3!!.invokeComposable { FocusableChip(
            text = name,
            isSelected = isSelected,
            onClick = { onCategorySelected(category.id) },
            modifier = Modifier
                .fillMaxWidth()
                .then(if (p2 == 0) Modifier.focusRequester(firstCategoryFocusRequester) else Modifier)
        ) }
    }
}
