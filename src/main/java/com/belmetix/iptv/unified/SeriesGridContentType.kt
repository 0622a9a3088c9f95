package com.belmetix.iptv.unified

/**
 * Content type is always null, so all grid items share one reuse pool.
 */
class SeriesGridContentType(val items: List<Any?>) : (Int) -> Any? {
    // Reads the item only for the index check; grid items have no content type.
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
