package com.belmetix.iptv.unified

/**
 * Key lambda that returns null for any item.
 */
object SeriesFocusableCategoryNoKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
