/*
 * Builds each TV episode row of a lazy list. invoke fetches the episode at the given index and
 * marks it selected when its id equals state.selectedSeriesEpisodeId. It remembers a play callback
 * and a download callback, each built from the matching lambda and the episode, before calling
 * EpisodeItem. The two remembered values sit in consecutive slots read in a fixed order, so the
 * play lookup must stay ahead of the download lookup.
 */
@file:OptIn(InternalComposeApi::class)

package com.belmetix.iptv.unified

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/** Episode row in the series details episode list on TV; the mobile list uses EpisodeItemContent. */
class TvEpisodeItemContent(
    private val items: List<SeriesEpisode>,
    private val state: AppState,
    private val onPlayEpisode: (String) -> Unit,
    private val onDownloadEpisode: (String) -> Unit
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // Mark scope and index as changed unless the caller already knows their state.
        var dirty: Int
        // Mask 6 covers scope and mask 48 covers index; a state the caller already reports is kept
        // as it is.
        if ((changed and 6) == 0) {
            dirty = changed or (if (composer.changed(scope)) 4 else 2)
        } else {
            dirty = changed
        }
        if ((changed and 48) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)",
                )
            }
            val episode = items[index]
            composer.startReplaceGroup(-766331454)
            val isSelected = state.selectedSeriesEpisodeId == episode.id
            val playInvalid = composer.changed(onPlayEpisode) or composer.changed(episode)
            var onPlay = composer.rememberedValue()
            // Rebuilt when the play lambda or the episode changed, or on first composition while
            // the slot is Composer.Empty.
            if (playInvalid || onPlay === Composer.Empty) {
                onPlay = TvEpisodePlayCallback(onPlayEpisode, episode)
                composer.updateRememberedValue(onPlay)
            }
            // changed(episode) is called again here because each call compares against and records
            // into its own slot.
            val downloadInvalid = composer.changed(onDownloadEpisode) or composer.changed(episode)
            var onDownload = composer.rememberedValue()
            if (downloadInvalid || onDownload === Composer.Empty) {
                onDownload = TvEpisodeDownloadCallback(onDownloadEpisode, episode)
                composer.updateRememberedValue(onDownload)
            }
            @Suppress("UNCHECKED_CAST")
            composer.invokeComposable { EpisodeItem(
                episode,
                state,
                isSelected,
                onPlay as () -> Unit,
                onDownload as () -> Unit,
            ) }
            // Closes the replace group opened with key -766331454; the start and end calls must
            // stay paired.
            composer.endReplaceGroup()

            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
