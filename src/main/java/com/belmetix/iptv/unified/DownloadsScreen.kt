/*
 * Lists the downloads from AppState newest first and splits them by status into in-progress, ready
 * and failed sections inside one LazyColumn. It also supplies the rows and cards those sections
 * draw. A pending FOCUS_CONTENT_FIRST_ITEM moves focus into the list, and the list reports the
 * CONTENT navigation area whenever it holds focus. Every action leaves through a callback with the
 * download's id, plus its content type for play; the file-wide suppression covers the unchecked
 * key casts.
 */
@file:Suppress("UNCHECKED_CAST")

package com.belmetix.iptv.unified

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Downloads in three sections: in progress (cancel), ready to watch (play, delete) and failed (remove). */
@Composable
fun DownloadsScreen(
    state: AppState,
    onPlayFile: (ContentType, String) -> Unit,
    onDeleteFile: (String) -> Unit,
    onCancelDownload: (String) -> Unit,
    onBack: () -> Unit,
    onMoveToNavArea: (NavigationArea) -> Unit,
    onFocusRequested: () -> Unit
) {
    // sortedByDescending puts the largest addedAt first and is stable, so entries with equal
    // addedAt keep the map's order.
    val all = state.downloads.values.sortedByDescending { it.addedAt }
    // PENDING, DOWNLOADING and PAUSED count as active. A status in none of the three lists shows
    // in no section, yet still counts in all, so the empty message stays hidden.
    val active = all.filter { it.status == DownloadStatus.PENDING || it.status == DownloadStatus.DOWNLOADING || it.status == DownloadStatus.PAUSED }
    val completed = all.filter { it.status == DownloadStatus.COMPLETED }
    val failed = all.filter { it.status == DownloadStatus.FAILED }
    val contentFR = remember { FocusRequester() }
    // Only FOCUS_CONTENT_FIRST_ITEM is handled and acknowledged here; any other pending action is
    // left untouched. onFocusRequested runs even if requestFocus throws inside runCatching.
    LaunchedEffect(state.pendingFocusAction) {
        if (state.pendingFocusAction == FocusAction.FOCUS_CONTENT_FIRST_ITEM) {
            runCatching { contentFR.requestFocus() }
            onFocusRequested()
        }
    }
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack, content = ComposableSingletonsScreens.backIcon)
            Text("Downloads", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        }
        // The list carries contentFR, so the focus request above lands on it. hasFocus is also
        // true when a row inside the list has focus, so the CONTENT area is reported on each focus
        // change that leaves focus within the list.
        LazyColumn(
            Modifier.weight(1f).focusRequester(contentFR).onFocusChanged { if (it.hasFocus) onMoveToNavArea(NavigationArea.CONTENT) },
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The empty message shows only when there are no downloads at all; the headers below
            // each appear only when their section has entries.
            if (all.isEmpty()) item(content = ComposableSingletonsScreens.emptyDownloadsContent)
            if (active.isNotEmpty()) {
                item(content = ComposableSingletonsScreens.inProgressHeader)
                items(
                    active.size,
                    DownloadsScreenItemKey({ it.id }, active) as (Int) -> Any,
                    DownloadsScreenActiveContentType(DownloadsScreenDefaultContentType, active)
                ) { i -> DownloadsScreenItemContent(active, onCancelDownload).invoke(this, i) }
            }
            if (completed.isNotEmpty()) {
                item(content = ComposableSingletonsScreens.readyToWatchHeader)
                item {
                    // A vertical grid nested in a LazyColumn item needs a bounded height, and
                    // heightIn(max = 640.dp) gives it one. Without the limit, the nested scroll in
                    // the same direction gets unbounded height and throws. Columns are at least
                    // 160dp wide.
                    LazyVerticalGrid(GridCells.Adaptive(160.dp), Modifier.heightIn(max = 640.dp), contentPadding = PaddingValues(4.dp)) {
                        items(
                            completed.size,
                            DownloadsGridItemKey({ _, it -> it.id }, completed) as (Int) -> Any,
                            DownloadsGridItemSpan({ _, _, _ -> GridItemSpan(1) }, completed),
                            DownloadsGridItemType(completed)
                        ) { i ->
                            DownloadsGridItemContent(completed, { onPlayFile(it.type, it.id) }, { onDeleteFile(it.id) }).invoke(this, i)
                        }
                    }
                }
            }
            if (failed.isNotEmpty()) {
                item(content = ComposableSingletonsScreens.failedHeader)
                // Failed entries use their own key and content-type functions, and their rows get
                // onDeleteFile to remove them.
                items(
                    failed.size,
                    DownloadsScreenFailedItemKey({ it.id }, failed) as (Int) -> Any,
                    DownloadsScreenFailedContentType(DownloadsScreenFailedDefaultContentType, failed)
                ) { i -> DownloadsFailedItem(failed, onDeleteFile)(this, i) }
            }
        }
    }
}

@Composable
fun ActiveDownloadItem(item: DownloadItem, onCancel: () -> Unit) {
    DownloadRow {
        Column(Modifier.weight(1f)) {
            DownloadTitle(item)
            // Progress is read through a lambda, so the bar follows item.progress each time it
            // draws; the label below shows the same value as a percent.
            LinearProgressIndicator(progress = { item.progress }, modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp))
            Text(downloadLabel(item), color = Color.White.copy(alpha = 0.6f), fontSize = 12.sp)
        }
        IconButton(onClick = onCancel, content = ComposableSingletonsScreens.cancelIcon)
    }
}

@Composable
fun FailedDownloadItem(item: DownloadItem, onDelete: () -> Unit) {
    DownloadRow {
        Column(Modifier.weight(1f)) {
            DownloadTitle(item)
            // The stored error message is shown, with a fixed text when none was recorded.
            Text(item.errorMessage ?: "Download failed", color = Color.Red.copy(alpha = 0.8f), fontSize = 12.sp)
        }
        IconButton(onClick = onDelete, content = ComposableSingletonsScreens.removeIcon)
    }
}

@Composable
fun DownloadedCard(item: DownloadItem, onPlay: () -> Unit, onDelete: () -> Unit) {
    // Clicking the card and clicking the Play button both call onPlay.
    Card(onClick = onPlay, modifier = Modifier.padding(4.dp), colors = CardDefaults.cardColors(containerColor = Color(0xFF1E293B))) {
        Column(Modifier.padding(12.dp)) {
            DownloadTitle(item)
            // ContentType.VOD reads "Movie"; every other type reads "Episode".
            Text(if (item.type == ContentType.VOD) "Movie" else "Episode", color = Color.White.copy(alpha = 0.6f), fontSize = 12.sp)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Button(onClick = onPlay) {
                    Icon(Icons.Default.PlayArrow, null)
                    Spacer(Modifier.width(4.dp))
                    Text("Play")
                }
                IconButton(onClick = onDelete, content = ComposableSingletonsScreens.deleteIcon)
            }
        }
    }
}

/**
 * A full-width card holding one row, shared by the active and failed rows; their Column uses
 * weight(1f) from this RowScope to push the trailing icon to the end.
 */
@Composable
private fun DownloadRow(content: @Composable RowScope.() -> Unit) {
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = Color(0xFF1E293B))) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically, content = content)
    }
}

@Composable
private fun DownloadTitle(item: DownloadItem) {
    // The suffix appears only when both numbers are set: season 2, episode 5 gives " · S2 E5", and
    // a movie gets nothing.
    val episode = if (item.seasonNumber != null && item.episodeNumber != null) " · S${item.seasonNumber} E${item.episodeNumber}" else ""
    Text(item.title + episode, color = Color.White, fontSize = 15.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
}
