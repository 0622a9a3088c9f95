package com.belmetix.iptv.unified

internal class EpgChannelKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<LiveChannelGuide>
) : Function1<Int, Any> {
    /**
     * Key for the channel at p1; an index outside items throws.
     */
    override fun invoke(p1: Int): Any = key(p1, items[p1])
}
