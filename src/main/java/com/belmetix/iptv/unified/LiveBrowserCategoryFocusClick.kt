/*
 * Click handler that first moves focus to the channel list, then selects the bound category.
 */
package com.belmetix.iptv.unified

import androidx.compose.ui.focus.FocusRequester

class LiveBrowserCategoryFocusClick(
    private val channelFocusRequester: FocusRequester,
    private val onCategorySelected: (String) -> Unit,
    private val category: LiveCategory
) : () -> Unit {
    override fun invoke() {
        // If the focus request throws, the category selection below still runs.
        try {
            channelFocusRequester.requestFocus()
        } catch (e: Exception) {
            // Focus failures are ignored
        }
        onCategorySelected(category.id)
    }
}
