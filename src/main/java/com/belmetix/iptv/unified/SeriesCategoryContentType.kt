/*
 * Turns a list index into the content type of the item there.
 */
package com.belmetix.iptv.unified

class SeriesCategoryContentType(val contentType: (Any?) -> Any?, val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
