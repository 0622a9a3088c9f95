/*
 * Binds one episode to the play callback and passes that episode's id when invoked.
 */
package com.belmetix.iptv.unified

internal class TvEpisodePlayCallback(
    private val onPlayEpisode: (String) -> Unit,
    private val episode: SeriesEpisode,
) : () -> Unit {
    override fun invoke() {
        onPlayEpisode(episode.id)
    }
}
