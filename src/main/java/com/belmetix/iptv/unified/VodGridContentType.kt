package com.belmetix.iptv.unified

/**
 * items[index] throws for an index outside the captured list.
 */
internal class VodGridContentType(
    private val items: List<*>,
) : (Int) -> Any? {
    /**
     * Always returns null, so every item shares one content type.
     */
    override fun invoke(index: Int): Any? {
        // The item is read, but every item shares the default null content type
        items[index]
        return null
    }
}
