package com.belmetix.iptv.unified

internal class EpgCategoryKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<LiveCategory>
) : Function1<Int, Any> {
    /**
     * Key for the item at index; an index outside items throws.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
