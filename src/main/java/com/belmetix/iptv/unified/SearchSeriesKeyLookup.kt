/*
 * Maps a list index to a key by applying the supplied function to items[index].
 */
package com.belmetix.iptv.unified

class SearchSeriesKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
