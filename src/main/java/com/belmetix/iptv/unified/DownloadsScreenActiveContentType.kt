/*
 * Maps a list index to the caller's content type for the active download item there.
 */
package com.belmetix.iptv.unified

class DownloadsScreenActiveContentType(
    private val contentType: (DownloadItem) -> Any?,
    private val items: List<DownloadItem>
): Function1<Int, Any?> {
    override fun invoke(
        index: Int
    ): Any? {
        return contentType(items.get(index))
    }
}
