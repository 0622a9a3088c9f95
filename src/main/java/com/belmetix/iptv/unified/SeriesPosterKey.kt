/*
 * Turns a poster grid index into a key built from both the index and the item.
 */
package com.belmetix.iptv.unified

class SeriesPosterKey(val key: (Int, Any?) -> Any, val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
