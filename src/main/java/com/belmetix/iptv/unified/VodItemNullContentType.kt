/*
 * Returns a null content type for every index, but reads items first, so an out-of-range index
 * still throws.
 */
package com.belmetix.iptv.unified

internal class VodItemNullContentType(
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
