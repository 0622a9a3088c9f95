package com.belmetix.iptv.unified

/**
 * Content type for category lists; null places every item under one type.
 */
internal object VodCategoryNullContentType : (Any) -> Any? {
    /**
     * Ignores the item and always returns null, giving every category the same content type.
     */
    override fun invoke(it: Any): Any? = null
}
