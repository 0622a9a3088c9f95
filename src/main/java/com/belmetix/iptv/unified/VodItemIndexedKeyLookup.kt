/*
 * Maps a grid index to a key built from both the index and the item at that index.
 */
package com.belmetix.iptv.unified

internal class VodItemIndexedKeyLookup(
    private val key: (index: Int, item: Any?) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
