package com.belmetix.iptv.unified

/**
 * Content-type lambda that returns null for any item.
 */
object SeriesFocusableCategoryNullContentType : (Any?) -> Nothing? {
    /**
     * Every category shares this single null content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
