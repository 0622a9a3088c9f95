/*
 * Adapts a per-channel key function to an index lookup into items.
 */
package com.belmetix.iptv.unified

class LiveChannelItemKey(
    private val key: (LiveChannel) -> Any,
    private val items: List<LiveChannel>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
