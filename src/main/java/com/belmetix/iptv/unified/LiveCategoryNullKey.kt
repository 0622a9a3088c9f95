package com.belmetix.iptv.unified

/**
 * Key function that ignores its item and always returns null.
 */
object LiveCategoryNullKey : (Any?) -> Void? {
    override fun invoke(item: Any?): Nothing? = null
}
