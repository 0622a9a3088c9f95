/*
 * Maps a lazy list index to the key of the episode at that index.
 */
package com.belmetix.iptv.unified

class EpisodeKeyAdapter(
    private val key: (SeriesEpisode) -> Any,
    private val items: List<SeriesEpisode>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
