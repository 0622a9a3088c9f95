/*
 * Draws a fixed-width side panel that previews one live channel: a 16:9 player, the channel name
 * and a scrollable list of its guide entries. Everything shown comes from AppState, with
 * previewChannelId picking the channel and previewChannelEpg filling the list. The caller owns the
 * list's scroll state and both focus requesters, and its key handler decides which keys the panel
 * consumes.
 */
package com.belmetix.iptv.unified

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Shown as the only list item when the previewed channel has no guide entries.
 */
private val noProgramsText: @Composable LazyItemScope.() -> Unit = {
    Text("No upcoming programs found.", modifier = Modifier.padding(vertical = 20.dp),
        color = Color.White.copy(alpha = 0.4f), fontSize = 14.sp)
}

/**
 * The TV preview panel: the channel chosen through selectChannelForPreview plays in a small
 * player above its upcoming programmes. The panel takes focus through requester; left and onKey
 * lead back to otherRequester's list.
 */
fun livePreviewPanel(
    state: LazyListState,
    appState: AppState,
    onKey: (KeyEvent) -> Boolean,
    requester: FocusRequester,
    otherRequester: FocusRequester,
    composer: Composer?,
    changed: Int
) = composer!!.invokeComposable(changed) {
    // The preview id is looked up among visibleChannels only, so a channel missing from that list
    // shows the placeholder.
    val channel = appState.visibleChannels.find { it.id == appState.previewChannelId }
    // focusRequester and focusProperties come before focusable so they apply to this panel; left
    // goes to otherRequester, and onPreviewKeyEvent sees keys before any focused child, consuming
    // those for which onKey returns true. Padding comes last, inside the 360 dp width.
    Column(
        modifier = Modifier
            .width(360.dp)
            .fillMaxHeight()
            .background(Color(0xFF0F172A))
            .focusRequester(requester)
            .focusProperties { left = otherRequester }
            .onPreviewKeyEvent(onKey)
            .focusable()
            .padding(12.dp)
    ) {
        if (channel == null) {
            Text("Select a channel to preview", color = Color.White.copy(alpha = 0.4f), fontSize = 14.sp)
        } else {
            // At 360 dp minus 12 dp padding on each side, the player box is 336 dp wide and 189 dp
            // tall.
            Box(modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f).background(Color.Black)) {
                // Only URL, session id, engine and hardware flag are passed, leaving buffer and
                // callbacks at their defaults; channel 42 gets session id live:42.
                LegacyVideoPlayer(
                    url = channel.streamUrl,
                    modifier = Modifier.fillMaxSize(),
                    sharedSessionId = "live:${channel.id}",
                    engine = appState.tvSettings.playerEngine,
                    useHardwareAcceleration = appState.tvSettings.useHardwareAcceleration
                )
            }
            Spacer(Modifier.height(10.dp))
            Text(channel.name, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Spacer(Modifier.height(8.dp))
            // The list scrolls with the caller's state, so its position survives recomposition.
            LazyColumn(state = state, verticalArrangement = Arrangement.spacedBy(6.dp)) {
                if (appState.previewChannelEpg.isEmpty()) {
                    item(content = noProgramsText)
                } else {
                    items(appState.previewChannelEpg.size) { i -> EpgModalItem(appState.previewChannelEpg[i]) }
                }
            }
        }
    }
}
