/*
 * Turns a list index into the lazy key of the item there.
 */
package com.belmetix.iptv.unified

class SeriesFocusableCategoryKey(val key: (Any?) -> Any, val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
