/*
 * Calls the cancel callback with the bound download item's id when invoked.
 */
package com.belmetix.iptv.unified

internal class DownloadCancelAction(
    private val onCancel: (String) -> Unit,
    private val item: DownloadItem
): Function0<Unit> {
    override fun invoke() {
        onCancel(item.id)
    }
}
