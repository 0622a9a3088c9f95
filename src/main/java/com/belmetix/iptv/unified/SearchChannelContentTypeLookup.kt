/*
 * Maps a list index to a content type by applying the supplied function to items[index].
 */
package com.belmetix.iptv.unified

class SearchChannelContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
