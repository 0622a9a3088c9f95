/*
 * Renders a TV programme guide: a category list on the left and, beside it, one row per channel
 * whose programmes sit on a timeline at 8 dp per minute, measured from the top of the current
 * hour. EpgGridScreen owns the scroll and focus state and runs the effects that react to AppState:
 * initial focus, scrolling to now, and asking for more data near the end. It then hands everything
 * to epgGridScreenContent, which shows a loading view, an empty view or the grid. One ScrollState
 * is shared by every EpgChannelRow, the TimeHeader, the NowIndicatorOverlay and a drag handler, so
 * they all move horizontally together. All their widths use the same 8 dp per minute scale, so
 * time labels, programme blocks and the now line stay aligned.
 */
package com.belmetix.iptv.unified

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Height in dp of the time label strip above the grid.
 */
private const val HEADER_HEIGHT = 36
/**
 * Width in dp of the channel logo and name column; also used as the start padding of the time
 * header and the now line, so both begin where the programme blocks begin.
 */
private const val CHANNEL_COLUMN_WIDTH = 140
/**
 * Height in dp of every channel row.
 */
private const val ROW_HEIGHT = 52

/**
 * Top-level guide screen. The callbacks receive a category id, or a channel id for in-app or
 * external playback; onLoadMore asks for more guide data; onBack fires from the app bar button or
 * the Back key.
 */
@Composable
fun EpgGridScreen(
    state: AppState,
    onCategorySelected: (String) -> Unit,
    onChannelPlay: (String) -> Unit,
    onChannelPlayExternal: (String) -> Unit,
    onLoadMore: () -> Unit,
    onBack: () -> Unit,
    onFocusRequested: () -> Unit = {},
) {
    // The single horizontal scroll position, in pixels, shared by all rows, the time header, the
    // now line and the drag handler; changing it moves the whole timeline.
    val horizontalScrollState = rememberScrollState()
    val verticalListState = rememberLazyListState()
    val currentTimeMs = state.currentTimeMs
    val coroutineScope = rememberCoroutineScope()
    // Grid starts at the top of the current hour
    val epgStartTimeMs = remember(currentTimeMs) {
        // Recomputed whenever currentTimeMs changes, but it reads the platform clock rather than
        // currentTimeMs; integer division floors it to a whole hour of epoch time, so 10:25:40
        // becomes 10:00:00. Every offset on the grid is measured from this value.
        val h = 3_600_000L
        (PlatformUtils.currentTimeMillis() / h) * h
    }
    val categoryListState = rememberLazyListState()
    
    // Passed down with the channel items and targeted by the first-item focus effect below.
    val firstItemFocus = remember { FocusRequester() }
    // Passed down with the category items and targeted by the category focus effect below.
    val firstCategoryFocus = remember { FocusRequester() }
    
    // Acts only when guides exist and the pending action asks for the first content item. It
    // scrolls both axes back to the start so the first row and its first programme are composed,
    // then waits 150 ms before requesting focus. runCatching keeps a failed request from ending
    // the effect, and onFocusRequested is called whether or not focus succeeded.
    LaunchedEffect(state.visibleEpgGuides, state.pendingFocusAction) {
        if (state.visibleEpgGuides.isNotEmpty() && state.pendingFocusAction == FocusAction.FOCUS_CONTENT_FIRST_ITEM) {
            verticalListState.scrollToItem(0)
            horizontalScrollState.scrollTo(0)
            delay(150)
            runCatching { firstItemFocus.requestFocus() }
                .onSuccess { Logger.d("EpgGridScreen", "Focus requested on first program item") }
                .onFailure { Logger.e("EpgGridScreen", "Failed to request focus: ${it.message}") }
            onFocusRequested()
        }
    }

    // Same pattern for the category list, but with no scrolling and no delay. The result of the
    // request is ignored, and onFocusRequested is called in both cases.
    LaunchedEffect(state.categories, state.pendingFocusAction) {
        if (state.pendingFocusAction == FocusAction.FOCUS_CATEGORIES && state.categories.isNotEmpty()) {
            runCatching { firstCategoryFocus.requestFocus() }
            onFocusRequested()
        }
    }

    // Load more EPG data when scrolled past 80% horizontally
    LaunchedEffect(horizontalScrollState.value, horizontalScrollState.maxValue) {
        // Keyed on the scroll value, so it reruns on every scroll step. With maxValue 10000, any
        // value above 8000 calls onLoadMore, and each further step past that point calls it again.
        // The maxValue > 0 check skips content that fits the viewport.
        if (horizontalScrollState.maxValue > 0 && horizontalScrollState.value > horizontalScrollState.maxValue * 0.8f) {
            onLoadMore()
        }
    }

    // Scroll to current time on entry and on category change
    val density = LocalDensity.current.density
    // Reruns when the clock value or the selected category changes, and does nothing while
    // currentTimeMs is 0 or less. ScrollState works in pixels while the grid is sized in dp, hence
    // the density factor.
    LaunchedEffect(currentTimeMs, state.selectedEpgCategoryId) {
        if (currentTimeMs > 0) {
            // 8.dp per minute, in pixels
            val pxPerMin = 8f * density
            // Whole minutes since grid start are scaled by 8 dp per minute. The target is then
            // pulled back 100 dp so the current time is not flush with the left edge. At 25
            // minutes past the hour: 25 * 8 = 200 dp, so it scrolls to 100 dp. The result is
            // clamped at 0.
            val offsetMin = ((currentTimeMs - epgStartTimeMs) / 60_000L).toInt()
            val targetPx = (offsetMin * pxPerMin).toInt()
            horizontalScrollState.scrollTo(maxOf(0, targetPx - (100 * density).toInt()))
        }
    }

    // Only a KeyDown of Back is consumed here; every other key event is left unconsumed.
    Scaffold(
        modifier = Modifier.onKeyEvent { event ->
            if (event.type == KeyEventType.KeyDown && event.key == Key.Back) {
                onBack()
                true
            } else false
        },
        topBar = {
            TopAppBar(
                title = ComposableSingletonsEpgGridScreenKt.tvGuideTitle,
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        ComposableSingletonsEpgGridScreenKt.backIcon()
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color(0xFF1E1E1E)
                )
            )
        },
        containerColor = Color(0xFF121212),
        content = EpgGridScreenContentLambda(
            categoryListState, state, { if (it != null) onCategorySelected(it) }, firstCategoryFocus, epgStartTimeMs,
            horizontalScrollState, coroutineScope, verticalListState, { onChannelPlay(it.channel.id) },
            { onChannelPlayExternal(it.channel.id) }, currentTimeMs, firstItemFocus
        ).asPaddingContent()
    )
}

/** Views the Scaffold body forwarder as the composable type Compose lowers it to. */
@Suppress("UNCHECKED_CAST")
private fun Function3<PaddingValues, Composer?, Int, Unit>.asPaddingContent(): @Composable (PaddingValues) -> Unit =
    this as @Composable (PaddingValues) -> Unit

/** The Scaffold body of EpgGridScreen: the category column beside the guide grid. */
internal fun epgGridScreenContent(
    categoryListState: LazyListState,
    state: AppState,
    onCategorySelected: (String?) -> Unit,
    firstCategoryFocus: FocusRequester,
    epgStartTimeMs: Long,
    horizontalScrollState: ScrollState,
    coroutineScope: CoroutineScope,
    verticalListState: LazyListState,
    onChannelPlay: (LiveChannelGuide) -> Unit,
    onChannelPlayExternal: (LiveChannelGuide) -> Unit,
    currentTimeMs: Long,
    firstItemFocus: FocusRequester,
    padding: PaddingValues,
    composer: Composer?,
    changed: Int
) {
    // changed describes only the padding; the captured state may be new, so the body always runs.
    composer!!.invokeComposable(changed or 1) {
        // A fixed 160 dp category column, with the guide taking the remaining width; the Scaffold
        // padding keeps both below the top bar.
        Row(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Side Category List — filter built-ins so EPG only shows actual categories
            Surface(
                modifier = Modifier.width(160.dp).fillMaxHeight(),
                color = Color(0xFF0F172A),
                border = BorderStroke(1.dp, Color(0xFF1E293B))
            ) {
                Column(modifier = Modifier.padding(8.dp)) {
                    Text("Categories", color = Color.White.copy(alpha = 0.6f), fontSize = 11.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(6.dp))
                    LazyColumn(
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                        state = categoryListState
                    ) {
                        // Hide built-in "All", "Favorites", and "Recent Channels" entries from Guide view
                        val filteredCategories = state.categories.filter {
                            // The name is lowercased and trimmed, but the id is only lowercased.
                            // Exact matches drop ids or names all, favorites and recent. Substring
                            // matches drop names such as "All Channels HD", and names starting
                            // with either marker symbol are dropped too. The filter runs again on
                            // each recomposition of this list.
                            val name = it.name.lowercase().trim()
                            val id = it.id.lowercase()
                            id != "all" && id != "favorites" && id != "recent" &&
                                name != "all" && name != "favorites" && name != "recent" &&
                                !name.contains("all channels") &&
                                !name.contains("all movies") &&
                                !name.contains("all series") &&
                                !name.startsWith("★") &&
                                !name.startsWith("≡")
                        }
                        // Keys are category ids, so ids must be unique after filtering, because
                        // LazyColumn rejects duplicate keys. The count, key, content type and item
                        // content all index the same filteredCategories list.
                        items(
                            filteredCategories.size,
                            EpgCategoryKey({ _, cat -> (cat as LiveCategory).id }, filteredCategories),
                            EpgCategoryContentType(filteredCategories),
                            EpgCategoryItem(filteredCategories, state, onCategorySelected, firstCategoryFocus).asItemContent()
                        )
                    }
                }
            }

            // Loading is checked before emptiness, so the spinner shows while loading even if
            // guides exist. The grid is composed only when there is at least one guide.
            Column(modifier = Modifier.weight(1f).fillMaxHeight()) {
                if (state.isEpgLoading) {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            CircularProgressIndicator()
                            Spacer(Modifier.height(16.dp))
                            Text("Loading Guide Data…", color = Color.LightGray)
                        }
                    }
                } else if (state.visibleEpgGuides.isEmpty()) {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text("No programs found for this category.", color = Color.LightGray)
                    }
                } else {
                    // Grid Header (Time)
                    TimeHeader(
                        startTimeMs = epgStartTimeMs,
                        hours = state.epgHoursToFetch,
                        scrollState = horizontalScrollState,
                        modifier = Modifier.padding(start = CHANNEL_COLUMN_WIDTH.dp)
                    )

                    // Each drag delta launches a coroutine that passes the delta to
                    // epgGridScrollBy on the shared state. Because the draggable covers the whole
                    // grid box, including the channel column, dragging anywhere moves all rows.
                    val horizontalDragState = rememberDraggableState { delta ->
                        coroutineScope.launch {
                            horizontalScrollState.epgGridScrollBy(delta)
                        }
                    }

                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .draggable(
                                state = horizontalDragState,
                                orientation = Orientation.Horizontal
                            ),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // Rows are lazy, so after scrollToItem(0) the first row may still need a
                        // frame to compose before its requester can be used.
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            state = verticalListState
                        ) {
                            // Keyed by channel id, so each channel may appear only once in
                            // visibleEpgGuides.
                            items(
                                state.visibleEpgGuides.size,
                                EpgChannelKey({ _, guide -> (guide as LiveChannelGuide).channel.id }, state.visibleEpgGuides),
                                EpgChannelContentType(state.visibleEpgGuides),
                                EpgChannelItem(
                                    state.visibleEpgGuides, epgStartTimeMs, horizontalScrollState, state, coroutineScope,
                                    onChannelPlay, onChannelPlayExternal, firstItemFocus
                                ).asItemContent()
                            )
                        }
                        
                        // "Now" indicator vertical line
                        NowIndicatorOverlay(
                            startTimeMs = epgStartTimeMs,
                            currentTimeMs = currentTimeMs,
                            hours = state.epgHoursToFetch,
                            scrollState = horizontalScrollState,
                            modifier = Modifier.padding(start = CHANNEL_COLUMN_WIDTH.dp)
                        )
                    }
                }
            }
        }
    }
}

/**
 * One channel row: a fixed channel column and a horizontally scrolled strip of programme blocks on
 * the shared timeline. A given focusRequester is attached to the first kept programme only.
 * Focusing any programme scrolls the shared state so the block falls inside a fixed 800 dp window.
 */
@Composable
fun EpgChannelRow(
    guide: LiveChannelGuide,
    gridStartTimeMs: Long,
    hScrollState: ScrollState,
    hoursToFetch: Int,
    scope: CoroutineScope,
    onChannelPlay: (String) -> Unit,
    onChannelPlayExternal: (String) -> Unit,
    modifier: Modifier = Modifier,
    focusRequester: FocusRequester? = null,
) {
    // Drops programmes that ended at or before the grid start. With a 10:00 start, 09:00–10:00 is
    // dropped, but 09:30–10:30 stays and is placed 240 dp left of the strip origin (−30 min × 8
    // dp). Recomputed only when the programme list or the start time changes.
    val filteredProgrammes = remember(guide.programmes, gridStartTimeMs) {
        guide.programmes.filter { it.stopMillis > gridStartTimeMs }
    }

    // Create requesters for each programme item
    val itemRequesters = remember(filteredProgrammes) {
        // One requester per kept programme, rebuilt whenever the filtered list changes so the
        // indices stay aligned with filteredProgrammes.
        List(filteredProgrammes.size) { FocusRequester() }
    }
    
    // Index into filteredProgrammes of the focused block, or −1 when none is focused; it is set
    // through onFocus and drives the effect below.
    var focusedProgramIndex by remember { mutableStateOf(-1) }

    val density = LocalDensity.current.density

    // Auto-Scroll to focused item
    LaunchedEffect(focusedProgramIndex) {
        // The bounds check guards against an index left over from an earlier, shorter list.
        if (focusedProgramIndex >= 0 && focusedProgramIndex < filteredProgrammes.size) {
            val prog = filteredProgrammes[focusedProgramIndex]
            val pxPerMin = 8f * density
            // Minutes are truncated to whole numbers before scaling, and the density factor turns
            // them into pixels comparable with hScrollState.value. Example at density 2 with a
            // 10:00 grid: a 12:00–12:30 block gives startPx 1920 and endPx 2400.
            val startPx = ((prog.startMillis - gridStartTimeMs) / 60_000L) * pxPerMin
            val widthPx = ((prog.stopMillis - prog.startMillis) / 60_000L) * pxPerMin
            val endPx = startPx + widthPx
            
            val scrollValue = hScrollState.value
            // Assume viewport is roughly 800dp for scrolling trigger
            val visibleWidthPx = 800f * density
            
            // Continuing the example with the scroll at 0: the window reaches 1600 px and 2400
            // exceeds it, so the target is 2400 − 1600 + 200 = 1000, which leaves 100 dp after the
            // block's end. A block that lies fully inside the window causes no scroll.
            if (endPx > scrollValue + visibleWidthPx) {
                val targetScroll = (endPx - visibleWidthPx + 100 * density).toInt()
                hScrollState.scrollTo(targetScroll)
            } else if (startPx < scrollValue) {
                // When scrolling left, a 20 dp margin is left before the programme start, clamped
                // at 0.
                val targetScroll = (startPx - 20 * density).toInt().coerceAtLeast(0)
                hScrollState.scrollTo(targetScroll)
            }
        }
    }

    // Every channel row uses ROW_HEIGHT, and the channel column keeps CHANNEL_COLUMN_WIDTH, so the
    // header and the now line, padded by the same width, start over the programme strip.
    Row(modifier = modifier.height(ROW_HEIGHT.dp).fillMaxWidth()) {
        // Channel Column
        Surface(
            modifier = Modifier.width(CHANNEL_COLUMN_WIDTH.dp).fillMaxHeight(),
            color = Color(0xFF1E1E1E)
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A null iconUrl is passed as an empty model string; the image has no content
                // description.
                AsyncImage(
                    model = guide.channel.iconUrl ?: "",
                    contentDescription = null,
                    modifier = Modifier.size(28.dp).clip(MaterialTheme.shapes.small),
                    contentScale = ContentScale.Fit
                )
                Spacer(Modifier.width(6.dp))
                Text(
                    text = guide.channel.name,
                    color = Color.White,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    lineHeight = 13.sp,
                    modifier = Modifier.weight(1f)
                )
            }
        }

        // Programs Row
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .weight(1f)
                .horizontalScroll(hScrollState),
            contentAlignment = Alignment.TopStart
        ) {
            // Fixed width covering the whole fetched time range, 8dp per minute; each programme
            // is placed by its own offset from the start.
            val totalWidth: Dp = (hoursToFetch * 60 * 8f).dp
            
            Box(modifier = Modifier.fillMaxHeight().width(totalWidth)) {
                // Each block is a child of this Box placed by its offset, so blocks whose times
                // overlap are drawn over each other instead of being pushed aside.
                filteredProgrammes.forEachIndexed { idx, prog ->
                    val pxPerMin = 8f
                    // Here pxPerMin is dp per minute with no density factor, because the results
                    // become Dp. Minutes are truncated: a 90-second programme is 1 minute and 8 dp
                    // wide, and one starting 30.5 minutes before the grid start lands at −240 dp.
                    val startOffsetPx = ((prog.startMillis - gridStartTimeMs) / 60_000L) * pxPerMin
                    val startOffset: Dp = startOffsetPx.dp
                    
                    val durationMin = (prog.stopMillis - prog.startMillis) / 60_000L
                    val itemWidth: Dp = (durationMin * pxPerMin).dp

                    // Draws only blocks that start before the grid end. With hoursToFetch 4 and a
                    // 10:00 start, a block at 14:00 is skipped, while one at 13:59 is drawn even
                    // if it runs past the strip's width.
                    if (prog.startMillis < gridStartTimeMs + (hoursToFetch * 3600000L) &&
                        prog.stopMillis > gridStartTimeMs
                    ) {
                        // padding(1.dp) comes after width, so each card shrinks inside its slot
                        // and back-to-back blocks have a 2 dp gap. The block's own requester from
                        // itemRequesters is always attached, and the passed-in requester is added
                        // to index 0 only.
                        EpgProgramItem(
                            program = prog,
                            modifier = Modifier
                                .offset(x = startOffset)
                                .width(itemWidth)
                                .fillMaxHeight()
                                .padding(1.dp)
                                .focusRequester(itemRequesters[idx]),
                            requestFocus = idx == 0 && focusRequester != null,
                            requester = focusRequester,
                            onClick = { onChannelPlay(guide.channel.id) },
                            onFocus = { focusedProgramIndex = idx }
                        )
                    }
                }
            }
        }
    }
}

/**
 * A focusable card for one programme; clicking it calls onClick, and onFocus fires each time the
 * card gains focus.
 */
@Composable
fun EpgProgramItem(
    program: LiveProgramme,
    modifier: Modifier = Modifier,
    requestFocus: Boolean = false,
    requester: FocusRequester? = null,
    onClick: () -> Unit,
    onFocus: () -> Unit = {},
) {
    // Tracks this card's own focus and drives its container colour and its 3 dp border.
    var isFocused by remember { mutableStateOf(false) }
    val focusMod = if (requestFocus && requester != null) modifier.focusRequester(requester) else modifier
    
    // onFocusChanged sits before focusable() in the chain so that it observes the focus state of
    // that focusable node.
    Card(
        modifier = focusMod
            .onFocusChanged { 
                // Comparing with the previous value makes onFocus fire only on a change from
                // unfocused to focused, so repeated focus callbacks do not restart the row's
                // auto-scroll effect.
                val wasFocused = isFocused
                isFocused = it.isFocused 
                if (isFocused && !wasFocused) onFocus()
            }
            .focusable(),
        onClick = onClick,
        colors = CardDefaults.cardColors(
            containerColor = if (isFocused) Color(0xFF3B82F6).copy(alpha = 0.5f) else Color(0xFF2C2C2C),
        ),
        border = if (isFocused) BorderStroke(3.dp, Color(0xFF60A5FA)) else null,
        shape = MaterialTheme.shapes.small
    ) {
        Column(modifier = Modifier.padding(horizontal = 6.dp, vertical = 3.dp)) {
            Text(
                text = program.title, 
                color = Color.White, 
                fontSize = 11.sp, 
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                lineHeight = 13.sp
            )
            // The second line shows the start and stop times, each formatted with the "HH:mm"
            // pattern by PlatformUtils.formatTime.
            Text(
                text = "${PlatformUtils.formatTime(program.startMillis, "HH:mm")} - ${PlatformUtils.formatTime(program.stopMillis, "HH:mm")}",
                color = Color.LightGray,
                fontSize = 10.sp,
                maxLines = 1,
                lineHeight = 12.sp
            )
        }
    }
}

/**
 * Time labels across the top, one per half hour; scrolling is disabled so the strip only follows
 * the shared state and takes no gestures.
 */
@Composable
fun TimeHeader(startTimeMs: Long, hours: Int, scrollState: ScrollState, modifier: Modifier = Modifier) {
    Box(modifier = modifier.height(HEADER_HEIGHT.dp).horizontalScroll(scrollState, enabled = false)) {
        Row {
            // Each 240 dp slot is 30 minutes at 8 dp per minute, so every label sits over the
            // matching programme offsets. For 4 hours this gives 8 slots, 1920 dp in all, the same
            // as a row's strip width of 4 × 60 × 8.
            repeat(hours * 2) { i ->
                val time = startTimeMs + (i * 30 * 60_000L)
                Box(modifier = Modifier.width(240.dp), contentAlignment = Alignment.CenterStart) { // Exactly 240dp wide
                    Text(
                        text = PlatformUtils.formatTime(time, "HH:mm"),
                        color = Color.LightGray,
                        fontSize = 11.sp,
                        modifier = Modifier.padding(start = 4.dp)
                    )
                }
            }
        }
    }
}

/**
 * Draws a 2 dp vertical line at the current time over the grid; it moves with the shared scroll
 * state but takes no gestures itself.
 */
@Composable
fun NowIndicatorOverlay(startTimeMs: Long, currentTimeMs: Long, hours: Int, scrollState: ScrollState, modifier: Modifier = Modifier) {
    val offsetMs = currentTimeMs - startTimeMs
    val pxPerMin = 8f
    // Whole minutes since the grid start at 8 dp each: 25 minutes gives 200 dp, the same scale the
    // programme blocks use.
    val offsetOffsetPx = (offsetMs / 60_000L) * pxPerMin
    val offsetPixel: Dp = offsetOffsetPx.dp
    
    // The scrolled content is the full grid width (hours * 480), so the line's offset scrolls in
    // step with the programme rows and the shared scroll range stays that of the rows.
    Box(
        modifier = modifier
            .fillMaxHeight()
            .horizontalScroll(scrollState, enabled = false)
            .width((hours * 60 * pxPerMin).dp)
    ) {
        // The caller places this overlay after the rows in a shared Box, so the line is painted
        // over the programme blocks.
        Box(
            modifier = Modifier
                .offset(x = offsetPixel)
                .fillMaxHeight()
                .width(2.dp)
                .background(Color.Red)
        )
    }
}
