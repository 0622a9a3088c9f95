package com.belmetix.iptv.unified

class DownloadsGridItemType(
    private val items: List<DownloadItem>
): Function1<Int, Any?> {
    override fun invoke(
        p1: Int
    ): Any? {
        // The item is looked up, but no grid item has a content type
        items.get(p1)
        return null
    }
}
