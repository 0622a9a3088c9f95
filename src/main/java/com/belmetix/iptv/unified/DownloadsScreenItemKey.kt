/*
 * Maps a list index to the caller's key for the download item there.
 */
package com.belmetix.iptv.unified

class DownloadsScreenItemKey(
    private val key: (DownloadItem) -> Any,
    private val items: List<DownloadItem>
): Function1<Int, Any?> {
    override fun invoke(
        index: Int
    ): Any? {
        return key(items.get(index))
    }
}
