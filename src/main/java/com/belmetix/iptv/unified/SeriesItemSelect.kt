/*
 * Click handler that passes the captured series item's id to onSeriesSelected.
 */
package com.belmetix.iptv.unified

internal class SeriesItemSelect(
    private val onSeriesSelected: (String) -> Unit,
    private val item: SeriesItem
) : () -> Unit {
    override fun invoke() {
        onSeriesSelected(item.id)
    }
}
