/*
 * Click action that passes its captured order to onOrderSelected each time it is invoked.
 */
package com.belmetix.iptv.unified

internal class SortOrderSelectAction(
    private val onOrderSelected: (ContentSortOrder) -> Unit,
    private val order: ContentSortOrder
) : Function0<Unit> {
    override fun invoke() {
        onOrderSelected(order)
    }
}
