/*
 * Adapts a per-category key function to an index lookup into items.
 */
package com.belmetix.iptv.unified

class LiveBrowserItemKey(
    private val key: (LiveCategory) -> Any,
    private val items: List<LiveCategory>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
