/*
 * Click action that reports the bound VOD item's id to onVodSelected.
 */
package com.belmetix.iptv.unified

internal class VodGridItemSelectAction(
    private val onVodSelected: (String) -> Unit,
    private val item: VodItem,
) : () -> Unit {
    override fun invoke() = onVodSelected(item.id)
}
