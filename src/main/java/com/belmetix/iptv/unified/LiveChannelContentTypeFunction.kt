/*
 * Maps a list index to the content type of the channel item stored there.
 */
package com.belmetix.iptv.unified

class LiveChannelContentTypeFunction(
    private val contentType: (item: Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
