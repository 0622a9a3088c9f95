/*
 * Renders the channel row at a list index, pairing it with its EPG guide from app state and
 * binding play, external-play and EPG callbacks to that channel's id.
 */
package com.belmetix.iptv.unified

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class LiveChannelItem(
    private val items: List<LiveChannel>,
    private val state: AppState,
    private val onChannelPlay: (String) -> Unit,
    private val onChannelPlayExternal: (String) -> Unit,
    private val onShowEpg: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws IndexOutOfBoundsException.
        val channel = items[index]
        // Linear scan by channel id: the first matching guide wins, and no match passes a null
        // epg.
        val epg = state.visibleLiveEpgGuides.firstOrNull { it.channel.id == channel.id }
        ChannelItem(
            channel = channel,
            epg = epg,
            currentTimeMs = state.currentTimeMs,
            onPlay = remember(onChannelPlay, channel) {
                LiveBrowserChannelPlayClick(
                    onChannelPlay = onChannelPlay,
                    channel = channel
                )
            },
            onPlayExternal = remember(onChannelPlayExternal, channel) {
                LiveBrowserChannelPlayExternalClick(
                    onChannelPlayExternal = onChannelPlayExternal,
                    channel = channel
                )
            },
            onShowEpg = remember(onShowEpg, channel) {
                LiveBrowserChannelEpgClick(
                    onShowEpg = onShowEpg,
                    channel = channel
                )
            },
            true,
            false,
            false
        )
    }
}
