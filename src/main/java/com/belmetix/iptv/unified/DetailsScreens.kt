/*
 * Renders the movie and series details pages and the episode row they share, plus helpers for the
 * top bar, action layout, favourite button, button labels and download text. Each page finds its
 * item in AppState by id and reports user actions through callbacks with ids; nothing here changes
 * state. LocalPlatformType switches padding, poster width and action arrangement. On the series
 * page it also chooses which item content the season and episode lists use. downloadLabel turns a
 * download's status and progress into text and is shared with the downloads screen.
 */
package com.belmetix.iptv.unified

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.DownloadDone
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage

/** A movie's details with play, external player, favourite and download. */
@Composable
fun VodDetailsScreen(
    vodId: String,
    state: AppState,
    onPlay: () -> Unit,
    onPlayExternal: (String) -> Unit,
    onToggleFavorite: (String) -> Unit,
    onDownload: (String) -> Unit,
    onBack: () -> Unit
) {
    // The page uses selectedVodItem when its id matches vodId; otherwise it searches the visible
    // list. If neither holds the item, it stays null, and the page shows "Loading…" with no body.
    val item = state.selectedVodItem?.takeIf { it.id == vodId } ?: state.visibleVodItems.find { it.id == vodId }
    val isMobile = LocalPlatformType.current == PlatformType.MOBILE
    val playFR = remember { FocusRequester() }
    // Keyed on vodId and on whether the item has loaded, so on TV focus moves to Play once the
    // item appears. The Play button exists only when item is not null, and runCatching absorbs a
    // failed request.
    LaunchedEffect(vodId, item != null) { if (!isMobile && item != null) runCatching { playFR.requestFocus() } }
    // The whole page scrolls vertically, and the padding after verticalScroll lies inside the
    // scrolled content.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(if (isMobile) 16.dp else 32.dp)) {
        DetailsTopBar(item?.name ?: "Loading…", onBack)
        if (item != null) {
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                AsyncImage(
                    model = item.iconUrl, contentDescription = null, contentScale = ContentScale.Crop,
                    modifier = Modifier.width(if (isMobile) 110.dp else 180.dp).aspectRatio(2f / 3f).clip(RoundedCornerShape(8.dp))
                )
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Year 2019 with rating 7.5 shows "2019  ·  ★ 7.5"; with neither value the
                    // text is empty.
                    Text(listOfNotNull(item.year?.toString(), item.rating?.let { "★ $it" }).joinToString("  ·  "), color = Color.White.copy(alpha = 0.6f), fontSize = 13.sp)
                    Text(item.synopsis ?: item.description ?: "", color = Color.White.copy(alpha = 0.8f), fontSize = 14.sp)
                }
            }
            // An empty Spacer padded by 8dp on each side leaves a 16dp gap above the actions.
            Spacer(Modifier.padding(8.dp))
            DetailsActions(isMobile) {
                Button(onClick = onPlay, modifier = Modifier.focusRequester(playFR)) { ActionLabel(Icons.Default.PlayArrow, "Play") }
                OutlinedButton(onClick = { onPlayExternal(vodId) }) { ActionLabel(Icons.AutoMirrored.Filled.OpenInNew, "External Player") }
                // Favourite state comes from whether vodId is in favoriteVodIds.
                FavoriteButton(vodId in state.favoriteVodIds) { onToggleFavorite(vodId) }
                // When there is no entry for vodId in downloads, downloadLabel reads "Download".
                OutlinedButton(onClick = { onDownload(vodId) }) { ActionLabel(Icons.Default.Download, downloadLabel(state.downloads[vodId])) }
            }
        }
    }
}

/** A series' details: season chips, the season's episodes (play, download), favourite, external play. */
@Composable
fun SeriesDetailsScreen(
    seriesId: String,
    state: AppState,
    onPlayEpisode: (String) -> Unit,
    onPlayEpisodeExternal: (String) -> Unit,
    onSeasonSelected: (Int) -> Unit,
    onToggleFavorite: (String) -> Unit,
    onDownload: (String) -> Unit,
    onBack: () -> Unit
) {
    // The series is found the same way as the movie, first in the matching selection and then in
    // the visible list.
    val series = state.selectedSeriesItem?.takeIf { it.id == seriesId } ?: state.visibleSeriesItems.find { it.id == seriesId }
    val isMobile = LocalPlatformType.current == PlatformType.MOBILE
    // All of seriesSeasons is shown here, without filtering by seriesId.
    val seasons = state.seriesSeasons
    val episodes = state.visibleSeriesEpisodes
    // External play acts on the selected episode, or the first of the season.
    val current = episodes.find { it.id == state.selectedSeriesEpisodeId } ?: episodes.firstOrNull()
    // This page does not scroll as a whole; the episode list below takes the remaining height
    // through weight(1f).
    Column(Modifier.fillMaxSize().padding(if (isMobile) 16.dp else 32.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        DetailsTopBar(series?.name ?: "Loading…", onBack)
        series?.let { Text(it.synopsis ?: it.description ?: "", color = Color.White.copy(alpha = 0.8f), fontSize = 14.sp, maxLines = 3, overflow = TextOverflow.Ellipsis) }
        DetailsActions(isMobile) {
            FavoriteButton(seriesId in state.favoriteSeriesIds) { onToggleFavorite(seriesId) }
            // The external-player button appears only when the shown episodes include at least
            // one.
            if (current != null) {
                OutlinedButton(onClick = { onPlayEpisodeExternal(current.id) }) { ActionLabel(Icons.AutoMirrored.Filled.OpenInNew, "External Player") }
            }
        }
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Mobile and TV fill the season row with different item contents; the TV one is a
            // Function4 made composable by asItemContent().
            if (isMobile) {
                items(seasons.size) { i -> SeasonChipItemContent(seasons, state, onSeasonSelected)(this, i) }
            } else {
                items(seasons.size, itemContent = SeriesSeasonItemContent(seasons, state, onSeasonSelected).asItemContent())
            }
        }
        LazyColumn(Modifier.weight(1f), contentPadding = PaddingValues(vertical = 4.dp)) {
            // The key and content-type functions are built once and used by both branches; keys
            // come from each episode's id.
            val key = EpisodeKeyAdapter({ it.id }, episodes)
            val contentType = EpisodeContentTypeAdapter(EpisodeDefaultContentType, episodes)
            if (isMobile) {
                items(episodes.size, key, contentType) { i -> EpisodeItemContent(episodes, state, onPlayEpisode, onDownload)(this, i) }
            } else {
                items(episodes.size, key, contentType, TvEpisodeItemContent(episodes, state, onPlayEpisode, onDownload).asItemContent())
            }
        }
    }
}

/** One episode row: clicking it plays; the trailing button downloads and shows the download's state. */
@Composable
fun EpisodeItem(episode: SeriesEpisode, state: AppState, selected: Boolean, onPlay: () -> Unit, onDownload: () -> Unit) {
    // The download is looked up by episode id, and null means none has been started.
    val download = state.downloads[episode.id]
    Card(
        onClick = onPlay,
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF1E293B)),
        border = if (selected) BorderStroke(2.dp, Color(0xFF3B82F6)) else null
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // Episode 3 shows as "E3" in a fixed 44dp column, which keeps the titles aligned.
            Text("E${episode.episodeNumber}", color = Color(0xFF60A5FA), fontWeight = FontWeight.Bold, modifier = Modifier.width(44.dp))
            Column(Modifier.weight(1f)) {
                Text(episode.title, color = Color.White, fontSize = 15.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // The synopsis line appears only when the episode has one and is cut to two lines.
                episode.synopsis?.let { Text(it, color = Color.White.copy(alpha = 0.6f), fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis) }
            }
            IconButton(onClick = onDownload) {
                // Only a COMPLETED download switches the icon; the label from downloadLabel serves
                // as the icon's content description.
                Icon(if (download?.status == DownloadStatus.COMPLETED) Icons.Default.DownloadDone else Icons.Default.Download, downloadLabel(download), tint = Color.White)
            }
        }
    }
}

@Composable
private fun DetailsTopBar(title: String, onBack: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack, content = ComposableSingletonsScreens.backIcon)
        Text(title, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
    }
}

/** Mobile stacks the actions; TV lines them up for DPAD left/right. */
@Composable
private fun DetailsActions(isMobile: Boolean, content: @Composable () -> Unit) {
    // Mobile stacks the buttons 4dp apart; TV puts them in a row 12dp apart.
    if (isMobile) Column(verticalArrangement = Arrangement.spacedBy(4.dp)) { content() }
    else Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) { content() }
}

@Composable
private fun FavoriteButton(isFavorite: Boolean, onClick: () -> Unit) = OutlinedButton(onClick = onClick) {
    // Both the icon and the text switch on isFavorite.
    ActionLabel(if (isFavorite) Icons.Default.Favorite else Icons.Default.FavoriteBorder, if (isFavorite) "Favorited" else "Favorite")
}

@Composable
private fun ActionLabel(icon: ImageVector, text: String) {
    Icon(icon, null)
    Spacer(Modifier.width(6.dp))
    Text(text)
}

/**
 * A null status covers a missing download. COMPLETED and FAILED get fixed text, and every other
 * status, including PENDING and PAUSED, shows progress as a whole percent. Progress 0.456
 * multiplies to 45.6, which toInt() truncates to "Downloading 45%".
 */
internal fun downloadLabel(download: DownloadItem?): String = when (download?.status) {
    null -> "Download"
    DownloadStatus.COMPLETED -> "Downloaded"
    DownloadStatus.FAILED -> "Download failed"
    else -> "Downloading ${((download?.progress ?: 0f) * 100).toInt()}%"
}
