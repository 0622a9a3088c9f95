/*
 * Calls the delete callback with the whole bound download item when invoked.
 */
package com.belmetix.iptv.unified

internal class DownloadsGridDeleteAction(
    private val onDelete: (DownloadItem) -> Unit,
    private val item: DownloadItem
): Function0<Unit> {
    override fun invoke() {
        onDelete(item)
    }
}
