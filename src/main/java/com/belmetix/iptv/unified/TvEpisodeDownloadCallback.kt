/*
 * Wraps one episode so that a no-argument handler sends that episode's id to the download
 * callback.
 */
package com.belmetix.iptv.unified

internal class TvEpisodeDownloadCallback(
    private val onDownloadEpisode: (String) -> Unit,
    private val episode: SeriesEpisode,
) : () -> Unit {
    override fun invoke() {
        onDownloadEpisode(episode.id)
    }
}
