/*
 * Renders the live TV browser from AppState's categories and visibleChannels, reporting user
 * actions back through callbacks rather than changing state itself. Mobile gets a simple chip row
 * and channel list and returns early. On TV, four FocusRequesters tie the category column, the
 * selected channel, the channel area and the preview panel together, and an effect turns
 * state.pendingFocusAction into a single focus request, then calls onFocusRequested. ChannelItem
 * works out the current and next programme from the guide and plays a channel when it gains focus,
 * and channelItemContent draws its body.
 */
package com.belmetix.iptv.unified

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Live TV. On TV: a focusable category column, the channel list and the preview panel, with
 * focus handed between them (D-pad right, pendingFocusAction). On mobile: category chips above
 * the channel list.
 */
@Composable
fun LiveBrowserScreen(
    state: AppState,
    onCategorySelected: (String) -> Unit,
    onChannelPlay: (String) -> Unit,
    onChannelHover: (String) -> Unit,
    onScrollPositionChanged: (Int) -> Unit,
    onMoveToNavArea: (NavigationArea) -> Unit,
    onFocusRequested: () -> Unit,
    onShowEpg: (String) -> Unit,
    onChannelPlayExternal: (String) -> Unit
) {
    val isMobile = LocalPlatformType.current == PlatformType.MOBILE
    val categories = state.categories
    val channels = state.visibleChannels
    // The stored scroll indices only seed each list when it is first created; later changes to
    // state do not scroll an existing list.
    val categoryListState = rememberLazyListState(initialFirstVisibleItemIndex = state.liveCategoryScrollIndex)
    val channelListState = rememberLazyListState(initialFirstVisibleItemIndex = state.liveChannelScrollIndex)

    // Each new first visible channel index is passed to onScrollPositionChanged. Only the channel
    // list is reported, not the category list.
    LaunchedEffect(channelListState.firstVisibleItemIndex) {
        onScrollPositionChanged(channelListState.firstVisibleItemIndex)
    }

    // Mobile returns before any FocusRequester or focus effect is set up, so pendingFocusAction
    // has no effect here.
    if (isMobile) {
        Column(modifier = Modifier.fillMaxSize()) {
            LazyRow(
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                state = categoryListState
            ) {
                // Keys come from each category's id, so rows keep their identity when the list
                // changes.
                items(
                    categories.size,
                    LiveBrowserItemKey({ it.id }, categories),
                    LiveBrowserItemContentType(LiveBrowserDefaultContentType, categories)
                ) { i -> LiveBrowserCategoryItem(categories, state, onCategorySelected)(this, i) }
            }
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = channelListState,
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                items(
                    channels.size,
                    LiveChannelItemKey({ it.id }, channels),
                    LiveChannelItemContentType(LiveChannelDefaultContentType, channels)
                ) { i -> LiveChannelItem(channels, state, onChannelPlay, onChannelPlayExternal, onShowEpg)(this, i) }
            }
        }
        return
    }

    // These requesters point at the selected category row, the selected channel row, the whole
    // channel area and the preview panel.
    val selectedCategoryFR = remember { FocusRequester() }
    val selectedChannelFR = remember { FocusRequester() }
    val channelListFR = remember { FocusRequester() }
    val previewFR = remember { FocusRequester() }
    val previewListState = rememberLazyListState()

    // A pending focus action moves focus into this screen once, then is consumed.
    LaunchedEffect(state.pendingFocusAction, categories, channels) {
        // The effect is also keyed on both lists, so an action that arrives while its target list
        // is empty waits and runs once data appears. It is consumed only when the target list is
        // non-empty. NONE and FOCUS_SIDEBAR do nothing here.
        when (state.pendingFocusAction) {
            FocusAction.FOCUS_CATEGORIES -> if (categories.isNotEmpty()) {
                // requestFocus throws IllegalStateException when the requester is not attached,
                // for example if the selected row is not composed, so the failure is caught
                // instead of crashing.
                runCatching { selectedCategoryFR.requestFocus() }
                onFocusRequested()
            }
            FocusAction.FOCUS_CONTENT_FIRST_ITEM -> if (channels.isNotEmpty()) {
                // If the selected row cannot take focus, the list jumps to the top and focus goes
                // to the channel area as a whole. onFocusRequested is called even if both attempts
                // fail.
                runCatching { selectedChannelFR.requestFocus() }
                    .onFailure { channelListState.scrollToItem(0); runCatching { channelListFR.requestFocus() } }
                onFocusRequested()
            }
            else -> {}
        }
    }

    Row(modifier = Modifier.fillMaxSize()) {
        // The category column has a fixed width of 220dp, and the channel area takes all the width
        // that remains beside it and the preview.
        Surface(
            modifier = Modifier.width(220.dp).fillMaxHeight(),
            color = Color(0xFF0F172A),
            border = BorderStroke(1.dp, Color(0xFF1E293B))
        ) {
            LazyColumn(
                modifier = Modifier.onPreviewKeyEvent(LiveBrowserRightKeyHandler(channelListFR, onMoveToNavArea)),
                state = categoryListState,
                contentPadding = PaddingValues(8.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                items(
                    categories.size,
                    LiveCategoryKeyFunction({ (it as LiveCategory).id }, categories),
                    LiveCategoryContentTypeFunction(LiveCategoryNullContentType, categories),
                    LiveCategoryItemContent(categories, state, onCategorySelected, selectedCategoryFR, channelListFR).asItemContent()
                )
            }
        }
        // The requester sits on the Box, not on the list, so it stays attached even when the list
        // is replaced by the empty message.
        Box(modifier = Modifier.weight(1f).fillMaxHeight().focusRequester(channelListFR)) {
            if (channels.isEmpty()) {
                Text("No channels in this category.", modifier = Modifier.align(Alignment.Center), color = Color.White.copy(alpha = 0.5f))
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = channelListState,
                    contentPadding = PaddingValues(12.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    items(
                        channels.size,
                        LiveChannelKeyFunction({ (it as LiveChannel).id }, channels),
                        LiveChannelContentTypeFunction(LiveChannelNullContentType, channels),
                        LiveChannelItemContent(channels, state, onChannelHover, onChannelPlay, onShowEpg, selectedChannelFR).asItemContent()
                    )
                }
            }
        }
        // Back inside the preview returns focus to the channel list.
        LivePreviewPanelLambda(
            previewListState, state,
            { e -> if (e.type == KeyEventType.KeyDown && e.key == Key.Back) { runCatching { channelListFR.requestFocus() }; true } else false },
            previewFR, channelListFR
        ).asComposable()()
    }
}

/**
 * One channel row with its current and next programme. enabled: the row plays on click and shows
 * play and external buttons (mobile); selected: the row click calls onPlayExternal and focus is
 * highlighted (TV); focused: gaining focus calls onPlay (TV preview) and shows the description.
 */
@Composable
fun ChannelItem(
    channel: LiveChannel,
    epg: LiveChannelGuide?,
    currentTimeMs: Long,
    onPlay: () -> Unit,
    onPlayExternal: () -> Unit,
    onShowEpg: () -> Unit,
    enabled: Boolean,
    selected: Boolean,
    focused: Boolean,
    modifier: Modifier = Modifier
) {
    // The current programme is the first one in list order whose half-open range contains now: a
    // 10:00–11:00 slot matches at 10:30, but not at 11:00 exactly.
    val programme = remember(epg, currentTimeMs) {
        epg?.programmes?.firstOrNull { it.startMillis <= currentTimeMs && it.stopMillis > currentTimeMs }
    }
    // The next programme is the first in list order starting at or after the current one's stop,
    // or after now when nothing is airing. It is keyed on the current programme rather than on the
    // time, so it updates only when that changes.
    val nextProgramme = remember(epg, programme) {
        epg?.programmes?.firstOrNull { it.startMillis >= (programme?.stopMillis ?: currentTimeMs) }
    }
    // null until the first focus callback, so the first gain of focus counts as a change, just
    // like a later false-to-true.
    val hasFocus = remember { mutableStateOf<Boolean?>(null) }
    Surface(
        onClick = if (selected) onPlayExternal else onPlay,
        modifier = modifier.fillMaxWidth().onFocusChanged {
            // onPlay fires only when focus goes from null or false to true while focused is set.
            // Example: null→true plays, true→true does not, and true→false→true plays again.
            if (focused && it.isFocused && hasFocus.value != true) onPlay()
            hasFocus.value = it.isFocused
        },
        shape = RoundedCornerShape(10.dp),
        color = if (selected && hasFocus.value == true) Color(0xFF1E3A8A) else Color(0xFF1E293B),
        border = if (selected && hasFocus.value == true) BorderStroke(2.dp, Color(0xFF60A5FA)) else null,
        content = ChannelItemContentLambda(enabled, onPlay, selected, onPlayExternal, onShowEpg, channel, programme, nextProgramme, hasFocus, focused).asComposable()
    )
}

/** ChannelItem's body: name, now and next, and the action buttons. */
fun channelItemContent(
    enabled: Boolean,
    onPlay: () -> Unit,
    selected: Boolean,
    onPlayExternal: () -> Unit,
    onShowEpg: () -> Unit,
    channel: LiveChannel,
    programme: LiveProgramme?,
    nextProgramme: LiveProgramme?,
    hasFocus: MutableState<Boolean?>,
    showDetails: Boolean,
    composer: Composer?,
    changed: Int
) = composer!!.invokeComposable(changed) {
    Row(
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The play and external buttons appear only when enabled; the guide button at the end is
        // always shown.
        if (enabled) {
            IconButton(onClick = onPlay) { Icon(Icons.Default.PlayArrow, contentDescription = "Play", tint = Color.White) }
        }
        Column(modifier = Modifier.weight(1f)) {
            Text(channel.name, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // When the guide has no current programme, the channel's own nowTitle is used, and a
            // blank title hides the line.
            val nowTitle = programme?.title ?: channel.nowTitle
            if (nowTitle.isNotBlank()) {
                // The time prefix appears only for a guide programme, for example "20:00  News"; a
                // nowTitle taken from the channel has no time.
                val time = programme?.let { PlatformUtils.formatTime(it.startMillis, "HH:mm") + "  " } ?: ""
                Text(time + nowTitle, color = Color(0xFF93C5FD), fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            val nextTitle = nextProgramme?.title ?: channel.nextTitle
            if (nextTitle.isNotBlank()) {
                Text("Next: $nextTitle", color = Color.White.copy(alpha = 0.5f), fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            // The description needs showDetails, selected and real focus all at once, and falls
            // back to the channel's nowDescription; if both are null, nothing is drawn.
            if (showDetails && selected && hasFocus.value == true) {
                (programme?.description ?: channel.nowDescription)?.let {
                    Text(it, color = Color.White.copy(alpha = 0.6f), fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                }
            }
        }
        if (enabled) {
            IconButton(onClick = onPlayExternal) { Icon(Icons.Default.OpenInNew, contentDescription = "Play External", tint = Color.White) }
        }
        IconButton(onClick = onShowEpg) { Icon(Icons.Default.DateRange, contentDescription = "Guide", tint = Color.White) }
    }
}

/** Re-runs ChannelItem with the arguments it was first given. */
fun channelItemRestart(
    channel: LiveChannel,
    guide: LiveChannelGuide,
    time: Long,
    onPlay: () -> Unit,
    onPlayExternal: () -> Unit,
    onShowEpg: () -> Unit,
    enabled: Boolean,
    selected: Boolean,
    focused: Boolean,
    modifier: Modifier,
    flags: Int,
    flags1: Int,
    composer: Composer?,
    changed: Int
) = composer!!.invokeComposable(changed) {
    // The guide passed here is non-null, and the flag arguments are not forwarded to ChannelItem.
    ChannelItem(channel, guide, time, onPlay, onPlayExternal, onShowEpg, enabled, selected, focused, modifier)
}
