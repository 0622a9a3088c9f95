/*
 * Returns null for every episode, null included, so all items share one content type.
 */
package com.belmetix.iptv.unified

object EpisodeDefaultContentType : Function1<SeriesEpisode?, Void?> {
    override fun invoke(episode: SeriesEpisode?): Void? = null
}
