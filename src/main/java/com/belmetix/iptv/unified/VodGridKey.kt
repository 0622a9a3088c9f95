/*
 * Adapts a key function of index and item to a lookup by index alone.
 */
package com.belmetix.iptv.unified

internal class VodGridKey(
    private val key: ((index: Int, item: Any?) -> Any),
    private val items: List<*>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
