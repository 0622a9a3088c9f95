package com.belmetix.iptv.unified

/**
 * Content type for focusable category lists; every item gets the null type.
 */
internal object VodFocusableCategoryNullContentType : (Any) -> Any? {
    /**
     * Ignores the item and always returns null as its content type.
     */
    override fun invoke(it: Any): Any? = null
}
