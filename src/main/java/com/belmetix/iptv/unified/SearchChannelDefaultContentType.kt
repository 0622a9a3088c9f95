package com.belmetix.iptv.unified

/**
 * Returns null for every item, so all items share one content type.
 */
object SearchChannelDefaultContentType : (Any?) -> Nothing? {
    /**
     * The item is never read, so any element type is accepted.
     */
    override fun invoke(item: Any?): Nothing? = null
}
