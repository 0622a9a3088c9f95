package com.belmetix.iptv.unified

/**
 * Content type is always null, so all posters share one reuse pool.
 */
class SeriesPosterContentType(val items: List<Any?>) : (Int) -> Any? {
    // Reads the item only for the index check; posters have no content type.
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
