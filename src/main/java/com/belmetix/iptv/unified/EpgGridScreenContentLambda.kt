/*
 * Turns the EPG grid screen content into a three-argument composable lambda that takes padding, a
 * composer and change flags. The lambda holds everything it is built with: two LazyListStates, the
 * shared horizontal ScrollState, the coroutine scope, two focus requesters, the grid start and
 * initial times, and the callbacks. On each call it passes these to epgGridScreenContent, so every
 * invocation reuses the values captured at construction and only the padding and composer
 * arguments change.
 */
package com.belmetix.iptv.unified

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

internal class EpgGridScreenContentLambda(
    private val listState: LazyListState,
    private val state: AppState,
    private val onCategorySelected: (String?) -> Unit,
    private val firstCategoryFocusRequester: FocusRequester,
    private val gridStartTimeMs: Long,
    private val hScrollState: ScrollState,
    private val scope: CoroutineScope,
    private val channelListState: LazyListState,
    private val onChannelPlay: (LiveChannelGuide) -> Unit,
    private val onChannelPlayExternal: (LiveChannelGuide) -> Unit,
    private val initialTimeMs: Long,
    private val firstItemFocusRequester: FocusRequester
) : Function3<PaddingValues, Composer?, Int, Unit> {
    /**
     * Forwards every captured value unchanged, followed by the three call arguments, so the order
     * must match epgGridScreenContent's parameters.
     */
    override fun invoke(
        padding: PaddingValues,
        composer: Composer?,
        changed: Int
    ): Unit = epgGridScreenContent(listState, state, onCategorySelected, firstCategoryFocusRequester, gridStartTimeMs, hScrollState, scope, channelListState, onChannelPlay, onChannelPlayExternal, initialTimeMs, firstItemFocusRequester, padding, composer, changed)
}
