package com.belmetix.iptv.unified

class DownloadsGridItemType(
    private val items: List<DownloadItem>
): Function1<Int, Any?> {
    override fun invoke(
        index: Int
    ): Any? {
        // The item is looked up, but no grid item has a content type
        items.get(index)
        return null
    }
}
