package com.belmetix.iptv.unified

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

/**
 * Captured values for a composable lambda; invoking it forwards them, with the composer and its
 * change flags, to channelItemContent in the same order.
 */
class ChannelItemContentLambda(
    val enabled: Boolean,
    val onPlay: () -> Unit,
    val selected: Boolean,
    val onPlayExternal: () -> Unit,
    val onShowEpg: () -> Unit,
    val channel: LiveChannel,
    val programme: LiveProgramme?,
    val nextProgramme: LiveProgramme?,
    val hasFocus: MutableState<Boolean?>,
    val showDetails: Boolean
): Function2<Composer?, Int, Unit> {
    /**
     * composer is the current composer and changed its change flags; both pass through untouched.
     */
    override fun invoke(
        composer: Composer?,
        changed: Int
    ): Unit {
        // Arguments pass by position, so this order must match channelItemContent's parameters.
        // Swapping same-typed values such as the Booleans or callbacks would still compile.
        return com.belmetix.iptv.unified.channelItemContent(enabled, onPlay, selected, onPlayExternal, onShowEpg, channel, programme, nextProgramme, hasFocus, showDetails, composer, changed)
    }
}
