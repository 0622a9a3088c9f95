package com.belmetix.iptv.unified

internal class EpgChannelKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<LiveChannelGuide>
) : Function1<Int, Any> {
    /**
     * Key for the channel at index; an index outside items throws.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
