/*
 * Maps a lazy list index to contentType of the episode at that index.
 */
package com.belmetix.iptv.unified

class EpisodeContentTypeAdapter(
    private val contentType: (SeriesEpisode) -> Any?,
    private val items: List<SeriesEpisode>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
