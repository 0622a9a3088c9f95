/*
 * Shared Compose pieces for the app's screens: a focus-driven navigation sidebar, a selectable
 * chip, a full-screen loading panel, a programme-guide overlay with its row, and a section header.
 * The sidebar keeps six focus requesters in the order of sidebarScreens, and its label and icon
 * lists are read by the same index, so all of these must keep one length and one order. Focus
 * moves into the sidebar when the caller passes a pending FOCUS_SIDEBAR action; the sidebar acts
 * on it and reports back through onFocusRequested. Colours and sizes are fixed values written into
 * the code.
 */
package com.belmetix.iptv.unified

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.painterResource
import selvatra.composeapp.generated.resources.Res
import selvatra.composeapp.generated.resources.app_logo

/**
 * TV sidebar with six focusable entries. D-pad right on an entry calls onMoveRight; a pending
 * FOCUS_SIDEBAR action puts focus on the entry of the current screen and is then consumed.
 */
@Composable
fun NavigationSidebar(
    currentScreen: AppScreen,
    pendingFocusAction: FocusAction,
    onNavigate: (AppScreen) -> Unit,
    onMoveRight: () -> Unit,
    onFocusRequested: () -> Unit
) {
    // Created once for the sidebar's lifetime; index i belongs to sidebarScreens[i], so
    // requesters[0] is Search and requesters[5] is Settings.
    val requesters = remember { List(6) { FocusRequester() } }

    // Reruns whenever pendingFocusAction changes; any action other than FOCUS_SIDEBAR is ignored
    // here.
    LaunchedEffect(pendingFocusAction) {
        if (pendingFocusAction == FocusAction.FOCUS_SIDEBAR) {
            // A screen missing from sidebarScreens gives indexOf -1, which coerceAtLeast turns
            // into 0, so focus then lands on the Search entry.
            val index = sidebarScreens.indexOf(currentScreen).coerceAtLeast(0)
            // requestFocus throws when the requester is not yet attached to a focusable node;
            // runCatching keeps that from ending the effect with an exception.
            runCatching { requesters[index].requestFocus() }
            // Runs whether or not the focus request succeeded.
            onFocusRequested()
        }
    }

    // Fixed at 88 dp wide and full height; the six requesters are passed one by one in sidebar
    // order.
    Surface(
        modifier = Modifier.fillMaxHeight().width(88.dp),
        color = Color(0xFF0F172A),
        content = NavigationSidebarContentLambda(
            onMoveRight, currentScreen, onNavigate,
            requesters[0], requesters[1], requesters[2], requesters[3], requesters[4], requesters[5]
        ).asComposable()
    )
}

/** Sidebar entries in display order; the focus requesters follow the same order. */
private val sidebarScreens = listOf(
    AppScreen.Search, AppScreen.LiveBrowser, AppScreen.VodBrowser,
    AppScreen.SeriesBrowser, AppScreen.EpgBrowser, AppScreen.Settings
)
/**
 * Labels and icons line up with sidebarScreens by index, so an entry added to one list needs a
 * matching entry in the others.
 */
private val sidebarLabels = listOf("Search", "Live TV", "Movies", "Series", "Guide", "Settings")
private val sidebarIcons = listOf(
    Icons.Default.Search, Icons.Default.LiveTv, Icons.Default.Movie,
    Icons.Default.VideoLibrary, Icons.Default.DateRange, Icons.Default.Settings
)

/** The sidebar's body: one focusable entry per screen. */
fun navigationSidebarContent(
    onMoveRight: () -> Unit,
    screen: AppScreen,
    onScreenSelected: (AppScreen) -> Unit,
    searchFocusRequester: FocusRequester,
    liveFocusRequester: FocusRequester,
    vodFocusRequester: FocusRequester,
    seriesFocusRequester: FocusRequester,
    guideFocusRequester: FocusRequester,
    settingsFocusRequester: FocusRequester,
    composer: Composer,
    changed: Int
) = composer.invokeComposable(changed) {
    // Rebuilt in the same order as sidebarScreens so that requesters[i] attaches to entry i.
    val requesters = listOf(searchFocusRequester, liveFocusRequester, vodFocusRequester, seriesFocusRequester, guideFocusRequester, settingsFocusRequester)
    Column(
        modifier = Modifier.fillMaxHeight().padding(vertical = 24.dp, horizontal = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        sidebarScreens.forEachIndexed { i, target ->
            var focused by remember { mutableStateOf(false) }
            // An entry is selected when it matches the current screen; focus is tracked separately
            // for each entry.
            val selected = screen == target
            Surface(
                onClick = { onScreenSelected(target) },
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(requesters[i])
                    .onFocusChanged { focused = it.isFocused }
                    .onKeyEvent(NavigationSidebarMoveRightKey(onMoveRight)),
                shape = RoundedCornerShape(12.dp),
                color = when {
                    // Focus wins over selection: a focused entry that is also selected shows the
                    // brighter focus colour.
                    focused -> Color(0xFF3B82F6)
                    selected -> Color(0xFF1E3A8A)
                    else -> Color.Transparent
                }
            ) {
                Column(
                    modifier = Modifier.padding(vertical = 8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Icon and label turn white while the entry is selected or focused, and stay
                    // grey otherwise.
                    Icon(sidebarIcons[i], contentDescription = null, tint = if (selected || focused) Color.White else Color(0xFF94A3B8))
                    Text(sidebarLabels[i], color = if (selected || focused) Color.White else Color(0xFF94A3B8), fontSize = 10.sp, maxLines = 1)
                }
            }
        }
    }
}

/** A selectable chip that shows a border while it holds focus. */
@Composable
fun FocusableChip(
    text: String,
    isSelected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Set from onFocusChanged; it drives the border, the fill of an unselected chip and the text
    // colour.
    var isFocused by remember { mutableStateOf(false) }
    // Selection fixes the fill colour; focus only raises an unselected chip's fill from 0.05 to
    // 0.15 alpha, and adds a 2 dp border in either case.
    Surface(
        onClick = onClick,
        modifier = modifier.onFocusChanged { isFocused = it.isFocused },
        shape = RoundedCornerShape(8.dp),
        color = if (isSelected) Color(0xFF3B82F6) else Color.White.copy(alpha = if (isFocused) 0.15f else 0.05f),
        border = if (isFocused) BorderStroke(2.dp, Color(0xFF60A5FA)) else null
    ) {
        // Text stays on one line and ends in an ellipsis when too long; a selected chip's text is
        // bold.
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
            color = if (isSelected || isFocused) Color.White else Color(0xFFCBD5E1),
            fontSize = 13.sp,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/**
 * Full-screen branded panel with the logo, a title and a message. With showProgress and a
 * progress value it shows a determinate bar, otherwise a spinner.
 */
@Composable
fun BrandedLoadingPanel(
    title: String,
    message: String,
    progress: Float? = null,
    showProgress: Boolean = false
) {
    // Fills the screen with a dark vertical gradient and centres the column on it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(Color(0xFF0F172A), Color(0xFF020617)))),
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // The logo uses the title as its content description.
            Image(painter = painterResource(Res.drawable.app_logo), contentDescription = title, modifier = Modifier.size(96.dp))
            Spacer(Modifier.height(20.dp))
            Text(title, color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(8.dp))
            Text(message, color = Color.White.copy(alpha = 0.6f), fontSize = 14.sp, textAlign = TextAlign.Center)
            Spacer(Modifier.height(24.dp))
            // The bar needs both showProgress and a non-null progress; if either is missing, the
            // indeterminate spinner shows instead.
            if (showProgress && progress != null) {
                LinearProgressIndicator(progress = { progress }, modifier = Modifier.width(240.dp), color = Color(0xFF3B82F6))
                Spacer(Modifier.height(8.dp))
                // The percentage is truncated, not rounded: progress 0.375 gives 37.5, shown as
                // 37%.
                Text("${(progress * 100).toInt()}%", color = Color(0xFF60A5FA), fontSize = 12.sp)
            } else {
                CircularProgressIndicator(color = Color(0xFF3B82F6))
            }
        }
    }
}

/** Overlay listing a channel's programmes; the close button takes focus when it opens. */
@Composable
fun ChannelEpgModal(
    channelName: String?,
    programmes: List<LiveProgramme>,
    onDismiss: () -> Unit
) {
    // Remembered so the same requester stays attached to the close button across recompositions.
    val closeFocus = remember { FocusRequester() }
    // Runs once when the overlay opens; runCatching absorbs the exception if the button is not
    // attached yet.
    LaunchedEffect(Unit) { runCatching { closeFocus.requestFocus() } }
    Box(
        modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.7f)),
        contentAlignment = Alignment.Center
    ) {
        // The card is 90% of the overlay's width but at most 640 dp, and 80% of its height; on a
        // 1000 dp wide screen it is 640 dp wide.
        Surface(
            modifier = Modifier.widthIn(max = 640.dp).fillMaxWidth(0.9f).fillMaxHeight(0.8f),
            shape = RoundedCornerShape(16.dp),
            color = Color(0xFF0F172A)
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // A null channel name falls back to a generic title; long names end in an
                    // ellipsis.
                    Text(
                        channelName ?: "Programme Guide",
                        modifier = Modifier.weight(1f),
                        color = Color.White,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    IconButton(onClick = onDismiss, modifier = Modifier.focusRequester(closeFocus)) {
                        Icon(Icons.Default.Close, contentDescription = "Close", tint = Color.White)
                    }
                }
                Spacer(Modifier.height(8.dp))
                // An empty programme list shows a notice instead of an empty lazy column.
                if (programmes.isEmpty()) {
                    Text("No programme information available.", color = Color.White.copy(alpha = 0.5f))
                } else {
                    LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        // One lazy row per programme, in the order the list is given.
                        items(
                            programmes.size,
                            contentType = ChannelEpgModalContentTypeAt(ChannelEpgModalNullContentType, programmes),
                            itemContent = ChannelEpgModalItemContent(programmes).asItemContent()
                        )
                    }
                }
            }
        }
    }
}

/** One programme row: its times, title and description; the running one is highlighted. */
@Composable
fun EpgModalItem(programme: LiveProgramme) {
    // Read from the clock during composition and not held as state, so the highlight only moves
    // when the row recomposes.
    val now = PlatformUtils.currentTimeMillis()
    // Start is inclusive and stop exclusive: a 20:00 to 21:00 programme is highlighted at 20:00
    // but not at 21:00.
    val isNow = programme.startMillis <= now && programme.stopMillis > now
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (isNow) Color(0xFF1E3A8A) else Color.White.copy(alpha = 0.04f), RoundedCornerShape(8.dp))
            .padding(10.dp)
    ) {
        // Start and stop are formatted as HH:mm in a fixed 110 dp column; the title column takes
        // the remaining width.
        Text(
            "${PlatformUtils.formatTime(programme.startMillis, "HH:mm")} - ${PlatformUtils.formatTime(programme.stopMillis, "HH:mm")}",
            modifier = Modifier.width(110.dp),
            color = Color(0xFF60A5FA),
            fontSize = 13.sp
        )
        Column(modifier = Modifier.weight(1f)) {
            Text(programme.title, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            // A null or blank description adds no line; a long one is cut to three lines with an
            // ellipsis.
            programme.description?.takeIf { it.isNotBlank() }?.let {
                Text(it, color = Color.White.copy(alpha = 0.6f), fontSize = 12.sp, maxLines = 3, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

/** A list section title with its icon. */
@Composable
fun SectionHeader(
    title: String,
    icon: ImageVector,
    color: Color = Color(0xFF60A5FA)
) {
    // Icon and title share the color argument, which defaults to the same light blue used for the
    // guide times.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, contentDescription = null, tint = color, modifier = Modifier.size(20.dp))
        Spacer(Modifier.width(8.dp))
        Text(title, color = color, fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }
}
