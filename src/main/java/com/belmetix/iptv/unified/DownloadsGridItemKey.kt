package com.belmetix.iptv.unified

class DownloadsGridItemKey(
    private val key: (Int, DownloadItem) -> Any,
    private val items: List<DownloadItem>
): Function1<Int, Any?> {
    override fun invoke(
        p1: Int
    ): Any? {
        // The index must lie inside items, or get throws IndexOutOfBoundsException.
        return (key(p1, items.get(p1)))
    }
}
