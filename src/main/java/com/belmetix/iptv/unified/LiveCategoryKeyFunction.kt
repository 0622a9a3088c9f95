package com.belmetix.iptv.unified

/**
 * Adapts an item key lambda to an index lookup; throws if index is outside items.
 */
class LiveCategoryKeyFunction(
    private val key: (item: Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
