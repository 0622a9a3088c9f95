package com.belmetix.iptv.unified

internal object VodFocusableCategoryNullKey : (Any) -> Any? {
    /**
     * Ignores the item and always returns null as its key.
     */
    override fun invoke(it: Any): Any? = null
}
