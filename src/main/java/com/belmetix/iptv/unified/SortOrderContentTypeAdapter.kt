/*
 * Maps a lazy list index to contentType of the sort order at that index.
 */
package com.belmetix.iptv.unified

class SortOrderContentTypeAdapter(
    private val contentType: (ContentSortOrder) -> Any?,
    private val items: List<ContentSortOrder>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
