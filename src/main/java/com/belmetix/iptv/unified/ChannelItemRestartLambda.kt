package com.belmetix.iptv.unified

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

/**
 * Holds the channel row's arguments plus two flag words, forwarded unchanged with the composer and
 * call flags to channelItemRestart.
 */
class ChannelItemRestartLambda(
    val channel: LiveChannel,
    val guide: LiveChannelGuide,
    val time: Long,
    val onPlay: () -> Unit,
    val onPlayExternal: () -> Unit,
    val onShowEpg: () -> Unit,
    val enabled: Boolean,
    val selected: Boolean,
    val focused: Boolean,
    val modifier: Modifier,
    val flags: Int,
    val flags1: Int
): Function2<Composer?, Int, Unit> {
    /**
     * Forwarding is positional. The captured properties must keep channelItemRestart's parameter
     * order, since same-typed Booleans or callbacks could swap silently.
     */
    override fun invoke(
        composer: Composer?,
        changed: Int
    ): Unit {
        // flags and flags1 are fixed at construction, while changed comes fresh with each call.
        return com.belmetix.iptv.unified.channelItemRestart(channel, guide, time, onPlay, onPlayExternal, onShowEpg, enabled, selected, focused, modifier, flags, flags1, composer, changed)
    }
}
