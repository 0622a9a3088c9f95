package com.belmetix.iptv.unified

internal class EpgCategoryKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<LiveCategory>
) : Function1<Int, Any> {
    /**
     * Key for the item at p1; an index outside items throws.
     */
    override fun invoke(p1: Int): Any = key(p1, items[p1])
}
