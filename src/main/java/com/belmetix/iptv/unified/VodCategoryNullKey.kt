package com.belmetix.iptv.unified

internal object VodCategoryNullKey : (Any) -> Any? {
    /**
     * Ignores the item and always returns null, giving every category no key.
     */
    override fun invoke(it: Any): Any? = null
}
