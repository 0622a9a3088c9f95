/*
 * Click action that hands the captured category's id, not the category itself, to
 * onCategorySelected.
 */
package com.belmetix.iptv.unified

internal class VodCategorySelectAction(
    private val onCategorySelected: (String) -> Unit,
    private val category: VodCategory
) : Function0<Unit> {
    override fun invoke() {
        onCategorySelected(category.id)
    }
}
