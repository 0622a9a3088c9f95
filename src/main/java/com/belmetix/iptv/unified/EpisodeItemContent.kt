/*
 * Draws one row of an episode list for a lazy list. It looks up the episode by its index and
 * builds the row with play and download handlers bound to that episode.
 */
package com.belmetix.iptv.unified

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class EpisodeItemContent(
    private val items: List<SeriesEpisode>,
    private val state: AppState,
    private val onPlayEpisode: (String) -> Unit,
    private val onDownloadEpisode: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items, or the lookup throws.
        val episode = items[index]
        // The row counts as selected only when the state's selected episode id equals this
        // episode's id.
        EpisodeItem(
            episode = episode,
            state = state,
            selected = state.selectedSeriesEpisodeId == episode.id,
            onPlay = EpisodePlayCallback(onPlayEpisode, episode),
            onDownload = EpisodeDownloadCallback(onDownloadEpisode, episode),
        )
    }
}
