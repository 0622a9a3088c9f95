package com.belmetix.iptv.unified

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

/**
 * Captured values for a composable lambda; invoking it forwards them, with the composer and its
 * change flags, to screensLambda16 in the same order.
 */
class ScreensLambda16(
    val enabled: Boolean,
    val onPlay: () -> Unit,
    val selected: Boolean,
    val onSelect: () -> Unit,
    val onDismiss: () -> Unit,
    val channel: LiveChannel,
    val programme: LiveProgramme?,
    val nextProgramme: LiveProgramme?,
    val state: MutableState<Boolean?>,
    val showDetails: Boolean
): Function2<Composer?, Int, Unit> {
    /**
     * p1 is the current composer and p2 the change flags; both pass through untouched.
     */
    override fun invoke(
        p1: Composer?,
        p2: Int
    ): Unit {
        return com.belmetix.iptv.unified.screensLambda16(enabled, onPlay, selected, onSelect, onDismiss, channel, programme, nextProgramme, state, showDetails, p1, p2)
    }
}
