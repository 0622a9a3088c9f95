/*
 * Returns a null content type for each category, but first reads the item, so a bad index throws.
 */
package com.belmetix.iptv.unified

internal class EpgCategoryContentType(
    private val items: List<LiveCategory>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
