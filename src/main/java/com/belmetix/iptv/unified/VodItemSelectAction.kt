/*
 * Click action that passes the captured item's id to onVodSelected on each call.
 */
package com.belmetix.iptv.unified

internal class VodItemSelectAction(
    private val onVodSelected: (String) -> Unit,
    private val item: VodItem
) : Function0<Unit> {
    override fun invoke() {
        onVodSelected(item.id)
    }
}
