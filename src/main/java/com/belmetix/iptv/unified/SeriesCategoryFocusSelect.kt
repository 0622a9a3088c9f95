/*
 * Click handler that first asks contentFocusRequester for focus and then reports the category id.
 * Any exception from the focus request is swallowed, so the selection still goes through when
 * focus fails.
 */
package com.belmetix.iptv.unified

import androidx.compose.ui.focus.FocusRequester

internal class SeriesCategoryFocusSelect(
    private val contentFocusRequester: FocusRequester,
    private val onCategorySelected: (String) -> Unit,
    private val category: SeriesCategory
) : () -> Unit {
    override fun invoke() {
        try { contentFocusRequester.requestFocus() } catch (e: Exception) {}
        onCategorySelected(category.id)
    }
}
