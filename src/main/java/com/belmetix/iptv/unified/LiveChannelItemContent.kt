/*
 * Renders one row of the live channel lazy list by casting the item at the index to LiveChannel
 * and drawing it with ChannelItem. Along with the channel, the row passes the first matching guide
 * from state.visibleLiveEpgGuides and state.currentTimeMs. Three click handlers, for select, play
 * and EPG, each sit in their own remembered slot and are rebuilt only when their callback or the
 * channel changes. The channel whose id equals state.focusedChannelId gets selectedChannelFR so
 * focus can be moved to it.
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

class LiveChannelItemContent(
    private val items: List<Any?>,
    private val state: AppState,
    private val onChannelSelected: (String) -> Unit,
    private val onChannelPlay: (String) -> Unit,
    private val onShowEpg: (String) -> Unit,
    private val selectedChannelFR: FocusRequester,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // If the caller's changed bits don't already settle whether the scope changed, the
        // composer compares it directly; the index is handled the same way below.
        var dirty =
            if (changed and 0x6 == 0) changed or (if (composer.changed(scope)) 0x4 else 0x2) else changed
        if (changed and 0x30 == 0) {
            dirty = dirty or (if (composer.changed(index)) 0x20 else 0x10)
        }
        // Skip recomposition when neither the scope nor the index changed
        if (composer.shouldExecute(dirty and 0x93 != 0x92, dirty and 0x1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018, dirty, -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            val itemValue = items[index]
            // Throws ClassCastException if the entry is not a LiveChannel, and items[index] throws
            // if the index is past the end.
            val channel = itemValue as LiveChannel

            composer.startReplaceGroup(-192469803)
            // This is a linear scan over the visible guides. It yields null when none of them
            // belongs to this channel, and the first match wins if several do.
            val guide =
                state.visibleLiveEpgGuides.firstOrNull { it.channel.id == channel.id }
            val channelIsFocused = channel.id == state.focusedChannelId
            // The time is read on each pass that runs, so ChannelItem gets the time current at
            // that recomposition.
            val currentTimeMs = state.currentTimeMs

            val selectInvalid = composer.changed(onChannelSelected) or composer.changed(channel)
            // rememberedValue reads slots in call order, so the select, play and EPG handlers must
            // keep this order on every pass. Otherwise each would read another's slot.
            var onClick = composer.rememberedValue()
            if (selectInvalid || onClick == Composer.Empty) {
                onClick = LiveBrowserChannelSelectClick(onChannelSelected = onChannelSelected, channel = channel)
                composer.updateRememberedValue(onClick)
            }

            val playInvalid = composer.changed(onChannelPlay) or composer.changed(channel)
            var onPlayClick = composer.rememberedValue()
            if (playInvalid || onPlayClick == Composer.Empty) {
                onPlayClick = LiveBrowserChannelSelectPlayClick(onChannelPlay = onChannelPlay, channel = channel)
                composer.updateRememberedValue(onPlayClick)
            }

            val epgInvalid = composer.changed(onShowEpg) or composer.changed(channel)
            var onEpgClick = composer.rememberedValue()
            if (epgInvalid || onEpgClick == Composer.Empty) {
                onEpgClick = LiveBrowserChannelSelectEpgClick(onShowEpg = onShowEpg, channel = channel)
                composer.updateRememberedValue(onEpgClick)
            }

            // Only the focused channel's row carries selectedChannelFR; every other row gets a
            // plain Modifier.
            @Suppress("UNCHECKED_CAST")
            composer.invokeComposable { ChannelItem(
                channel,
                guide,
                currentTimeMs,
                onClick as () -> Unit,
                onPlayClick as () -> Unit,
                onEpgClick as () -> Unit,
                false,
                true,
                true,
                if (channelIsFocused) Modifier.focusRequester(selectedChannelFR) else Modifier
            ) }
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
