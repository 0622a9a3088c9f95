/*
 * Gives the lazy list a content type of null for each row index in range.
 */
package com.belmetix.iptv.unified

public class ManageCategoriesScreenItemContentType(
    private val items: List<Category>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
