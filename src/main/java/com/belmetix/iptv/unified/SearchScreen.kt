/*
 * Renders the search page: a query row, with a back button on non-mobile platforms, above one lazy
 * column whose sections come from the SearchResults passed in. Typing keeps the text in local
 * state and forwards every change through onSearchQueryChanged, so new hits arrive only as a fresh
 * searchResults argument and the screen never filters anything itself. On first composition it
 * puts focus on the field, then calls onFocusRequested. Channels list vertically, while movies and
 * series each sit in one horizontal strip that is a single item of the column.
 */
package com.belmetix.iptv.unified

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Search over channels, movies and series: a query field, then one section per kind of result. */
@Composable
fun SearchScreen(
    onSearchQueryChanged: (String) -> Unit,
    searchResults: SearchResults,
    onChannelPlay: (String) -> Unit,
    onVodSelected: (String) -> Unit,
    onSeriesSelected: (String) -> Unit,
    onBack: () -> Unit,
    appState: AppState,
    onFocusRequested: () -> Unit
) {
    val isMobile = LocalPlatformType.current == PlatformType.MOBILE
    // Seeded from appState.searchQuery once; remember has no key, so a later change of
    // appState.searchQuery does not overwrite what the user has typed.
    var query by remember { mutableStateOf(appState.searchQuery) }
    val searchFocusRequester = remember { FocusRequester() }
    // Keyed on Unit, so it runs once when the screen enters composition and not on every result
    // update; focus is requested before onFocusRequested is reported.
    LaunchedEffect(Unit) {
        focusSearchField(searchFocusRequester)
        onFocusRequested()
    }
    val channels = searchResults.channels
    val vods = searchResults.vodItems
    val series = searchResults.seriesItems
    Column(Modifier.fillMaxSize().padding(if (isMobile) 12.dp else 24.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Mobile gets no back button, so the field takes the whole row width.
            if (!isMobile) IconButton(onClick = onBack, content = ComposableSingletonsScreens.backIcon)
            OutlinedTextField(
                value = query,
                onValueChange = { query = it; onSearchQueryChanged(it) },
                modifier = Modifier.weight(1f).focusRequester(searchFocusRequester),
                placeholder = { Text("Search channels, movies and series") },
                leadingIcon = { Icon(Icons.Default.Search, null) },
                singleLine = true
            )
        }
        // weight(1f) gives the list the height left under the query row, and it scrolls within
        // that.
        LazyColumn(Modifier.weight(1f), contentPadding = PaddingValues(vertical = 8.dp)) {
            // An empty list leaves out its header as well, so only sections with hits appear.
            if (channels.isNotEmpty()) {
                resultHeader("Channels")
                // Rows are keyed by channel id, and every row shares the null content type from
                // SearchChannelDefaultContentType.
                items(channels.size, SearchChannelKeyLookup({ (it as LiveChannel).id }, channels), SearchChannelContentTypeLookup(SearchChannelDefaultContentType, channels)) { i ->
                    val channel = channels[i]
                    // Both click callbacks play the channel by its id; the third callback does
                    // nothing.
                    ChannelItem(channel, null, appState.currentTimeMs, { onChannelPlay(channel.id) }, { onChannelPlay(channel.id) }, {}, true, false, false)
                }
            }
            if (vods.isNotEmpty()) {
                resultHeader("Movies")
                // The whole movie strip is one item of the outer column: it scrolls vertically as
                // a unit and horizontally on its own.
                item {
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        items(vods.size, SearchVodKeyLookup({ (it as VodItem).id }, vods), SearchVodContentTypeLookup(SearchVodDefaultContentType, vods)) { i ->
                            val vod = vods[i]
                            // Each poster is 120 dp wide; the favourite flag is a membership test
                            // of the movie id in appState.favoriteVodIds.
                            VodPosterCard(vod, false, Modifier.width(120.dp), vod.id in appState.favoriteVodIds) { onVodSelected(vod.id) }
                        }
                    }
                }
            }
            if (series.isNotEmpty()) {
                resultHeader("Series")
                item {
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        items(series.size, SearchSeriesKeyLookup({ (it as SeriesItem).id }, series), SearchSeriesContentTypeLookup(SearchSeriesDefaultContentType, series)) { i ->
                            val item = series[i]
                            SeriesPosterCard(item, false, Modifier.width(120.dp), item.id in appState.favoriteSeriesIds) { onSeriesSelected(item.id) }
                        }
                    }
                }
            }
            // The message needs a non-blank query and all three lists empty, so a blank query with
            // no hits shows an empty list. Example: query "zz" with no hits in any section shows
            // No results for "zz".
            if (query.isNotBlank() && channels.isEmpty() && vods.isEmpty() && series.isEmpty()) {
                item { Text("No results for \"$query\"", color = Color.White.copy(alpha = 0.5f), modifier = Modifier.padding(16.dp)) }
            }
        }
    }
}

/**
 * Adds the section title as its own lazy item, placed before that section's rows.
 */
private fun LazyListScope.resultHeader(title: String) = item {
    Text(title, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(vertical = 8.dp))
}
