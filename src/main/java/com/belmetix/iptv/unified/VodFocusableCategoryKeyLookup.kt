/*
 * Maps an index in the focusable category list to the key of the item at that index.
 */
package com.belmetix.iptv.unified

internal class VodFocusableCategoryKeyLookup(
    private val key: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
