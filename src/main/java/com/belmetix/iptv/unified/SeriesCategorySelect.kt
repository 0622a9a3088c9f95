/*
 * Click handler that passes the captured category's id to onCategorySelected without moving focus.
 */
package com.belmetix.iptv.unified

internal class SeriesCategorySelect(
    private val onCategorySelected: (String) -> Unit,
    private val category: SeriesCategory
) : () -> Unit {
    override fun invoke() {
        onCategorySelected(category.id)
    }
}
