/*
 * Click handler that reports the bound category's id to the selection callback.
 */
package com.belmetix.iptv.unified

class LiveBrowserCategoryClick(
    private val onCategorySelected: (String) -> Unit,
    private val category: LiveCategory
) : () -> Unit {
    override fun invoke() {
        onCategorySelected(category.id)
    }
}
