/*
 * Adapts a per-channel content-type function to an index lookup into items.
 */
package com.belmetix.iptv.unified

class LiveChannelItemContentType(
    private val contentType: (LiveChannel) -> Any?,
    private val items: List<LiveChannel>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
