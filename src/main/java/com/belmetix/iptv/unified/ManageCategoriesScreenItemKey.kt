/*
 * Turns a row index into a lazy list key by passing the index and its category to the key
 * function.
 */
package com.belmetix.iptv.unified

public class ManageCategoriesScreenItemKey(
    private val key: (Int, Category) -> Any,
    private val items: List<Category>
) : (Int) -> Any {

    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
