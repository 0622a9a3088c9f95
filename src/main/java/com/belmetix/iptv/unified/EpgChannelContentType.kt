/*
 * Returns a null content type for each channel, but first reads the item, so a bad index throws.
 */
package com.belmetix.iptv.unified

internal class EpgChannelContentType(
    private val items: List<LiveChannelGuide>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
