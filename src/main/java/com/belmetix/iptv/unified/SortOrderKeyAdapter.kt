/*
 * Maps a lazy list index to the key of the sort order at that index.
 */
package com.belmetix.iptv.unified

class SortOrderKeyAdapter(
    private val key: (ContentSortOrder) -> Any,
    private val items: List<ContentSortOrder>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
