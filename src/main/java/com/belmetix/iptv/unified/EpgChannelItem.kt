/*
 * Draws one channel row of the EPG grid in a lazy list, followed by a thin dark-gray divider.
 * Every row gets the same grid start time and the same horizontal ScrollState. The number of hours
 * shown comes from the app state's epgHoursToFetch. Both play callbacks are bound to this row's
 * channel, and only index 0 gets the first-item focus requester.
 */
package com.belmetix.iptv.unified

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

internal class EpgChannelItem(
    private val items: List<LiveChannelGuide>,
    private val gridStartTimeMs: Long,
    private val hScrollState: ScrollState,
    private val state: AppState,
    private val scope: CoroutineScope,
    private val onChannelPlay: (LiveChannelGuide) -> Unit,
    private val onChannelPlayExternal: (LiveChannelGuide) -> Unit,
    private val firstItemFocusRequester: FocusRequester
) : Function4<LazyItemScope, Int, Composer?, Int, Unit> {
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int,
        composer: Composer?,
        changed: Int
    ) {
    val ch = items[index]
        composer!!.invokeComposable { EpgChannelRow(
            guide = ch,
            gridStartTimeMs = gridStartTimeMs,
            hScrollState = hScrollState,
            hoursToFetch = state.epgHoursToFetch,
            scope = scope,
            onChannelPlay = { onChannelPlay(ch) },
            onChannelPlayExternal = { onChannelPlayExternal(ch) },
            modifier = Modifier,
            focusRequester = if (index == 0) firstItemFocusRequester else null
        )
        // The divider is drawn in the same composable block, right after the row, so a divider
        // sits below each row.
        HorizontalDivider(thickness = 0.5.dp, color = Color.DarkGray) }
    }
}
