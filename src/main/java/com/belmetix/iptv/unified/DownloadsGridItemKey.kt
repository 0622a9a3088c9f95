/*
 * Maps a grid index to the caller's key, passing both the index and the item there.
 */
package com.belmetix.iptv.unified

class DownloadsGridItemKey(
    private val key: (Int, DownloadItem) -> Any,
    private val items: List<DownloadItem>
): Function1<Int, Any?> {
    override fun invoke(
        index: Int
    ): Any? {
        return (key(index, items.get(index)))
    }
}
