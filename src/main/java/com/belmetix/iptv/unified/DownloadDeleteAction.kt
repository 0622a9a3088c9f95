/*
 * Calls the delete callback with the bound download item's id when invoked.
 */
package com.belmetix.iptv.unified

internal class DownloadDeleteAction(
    private val onDelete: (String) -> Unit,
    private val item: DownloadItem
): Function0<Unit> {
    override fun invoke() {
        onDelete(item.id)
    }
}
