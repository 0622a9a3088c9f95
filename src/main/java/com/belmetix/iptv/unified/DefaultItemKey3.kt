package com.belmetix.iptv.unified

/**
 * Returns null for every item, leaving no explicit key for any item.
 */
object DefaultItemKey3 : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
