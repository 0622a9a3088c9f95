package com.belmetix.iptv.unified

/**
 * Content-type function that ignores its item and always returns null.
 */
object LiveCategoryNullContentType : (Any?) -> Void? {
    /**
     * Nothing? narrows the declared Void? return, so null is the only value.
     */
    override fun invoke(item: Any?): Nothing? = null
}
