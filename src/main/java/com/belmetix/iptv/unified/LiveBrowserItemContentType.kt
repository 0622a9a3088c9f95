/*
 * Adapts a per-category content-type function to an index lookup into items; an index outside
 * items throws.
 */
package com.belmetix.iptv.unified

class LiveBrowserItemContentType(
    private val contentType: (LiveCategory) -> Any?,
    private val items: List<LiveCategory>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
