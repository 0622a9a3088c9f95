package com.belmetix.iptv.unified

/**
 * Key function that ignores its item and always returns null.
 */
object LiveChannelNullKey : (Any?) -> Void? {
    override fun invoke(item: Any?): Nothing? = null
}
