/*
 * Calls the play callback with the bound download item when invoked.
 */
package com.belmetix.iptv.unified

internal class DownloadsGridPlayAction(
    private val onPlay: (DownloadItem) -> Unit,
    private val item: DownloadItem
): Function0<Unit> {
    override fun invoke() {
        onPlay(item)
    }
}
