/*
 * Builds the movie and series browsers, the TV info panels beside their grids, the sort chip row
 * and the poster cards. Each browser reads its categories and visible items from AppState and
 * remembers a grid state that starts at the saved scroll index. It hands both to BrowserEffects,
 * which reports the first visible index back and answers a pending focus request. The platform
 * picks the layout: a mobile column of chips, sort bar and grid, or a TV row of a category column,
 * the sort bar over the grid, and an info panel. On TV, focus moves among the category column, the
 * grid through contentFR, and the panel; the file-wide suppression covers the unchecked function
 * casts made here.
 */
@file:Suppress("UNCHECKED_CAST")

package com.belmetix.iptv.unified

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage

/**
 * Movies browser. TV: a focusable category column (DPAD-Right hands focus to the grid) beside the
 * sort bar and a focus-aware grid. Mobile: category chips above the sort bar and the grid. Both
 * grids ask for the next page through onLoadMore near their end.
 */
@Composable
fun VodBrowserScreen(
    state: AppState,
    onCategorySelected: (String) -> Unit,
    onVodSelected: (String) -> Unit,
    onLoadMore: () -> Unit,
    onScrollPositionChanged: (Int) -> Unit,
    onMoveToNavArea: (NavigationArea) -> Unit,
    onSortOrderChanged: (ContentSortOrder) -> Unit,
    onFocusRequested: () -> Unit
) {
    val cats = state.vodCategories
    val vods = state.visibleVodItems
    // rememberLazyGridState uses its initial index only when it first creates the state, so a
    // later change to vodItemScrollIndex does not scroll a grid that is already shown.
    val gridState = rememberLazyGridState(initialFirstVisibleItemIndex = state.vodItemScrollIndex)
    val selectedCategoryFR = remember { FocusRequester() }
    // One requester is shared by the category key handler, the category chips, the TV grid, the
    // info panel and BrowserEffects, so all of them aim at the same grid.
    val contentFR = remember { FocusRequester() }
    // Only the TV grid item content receives this requester; nothing in this function attaches it.
    val selectedItemFR = remember { FocusRequester() }
    // Runs in both layouts. On mobile, neither requester passed here is attached in this function,
    // so a focus request there fails inside runCatching and is still acknowledged.
    BrowserEffects(state, gridState, selectedCategoryFR, contentFR, onScrollPositionChanged, onFocusRequested)

    // Only MOBILE gets the chip layout; every other platform value takes the TV layout.
    if (LocalPlatformType.current == PlatformType.MOBILE) {
        Column(Modifier.fillMaxSize()) {
            LazyRow(contentPadding = PaddingValues(8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The arguments to items are, in order, the count, the key function and the
                // content-type function; the key lambda is cast to (Int) -> Any to fit the key
                // parameter.
                items(
                    cats.size,
                    VodCategoryKeyLookup({ (it as VodCategory).id }, cats) as (Int) -> Any,
                    VodCategoryContentTypeLookup(VodCategoryNullContentType, cats)
                ) { i -> VodCategoryChips(cats, state, onCategorySelected)(this, i) }
            }
            SortBar(state.vodSortOrder, onSortOrderChanged)
            // Adaptive(110.dp) fits as many columns of at least 110dp as the width allows. For
            // example, a 360dp width less 16dp of padding leaves 344dp, which gives 3 columns of
            // about 114dp. weight(1f) gives the grid the height left below the chips and the sort
            // bar.
            LazyVerticalGrid(GridCells.Adaptive(110.dp), Modifier.weight(1f), gridState, PaddingValues(8.dp)) {
                // The span lambda returns GridItemSpan(1) for every index, so each poster takes
                // exactly one cell.
                items(
                    vods.size,
                    VodItemIndexedKeyLookup({ _, it -> (it as VodItem).id }, vods),
                    VodItemSpanLookup({ _, _, _ -> GridItemSpan(1) }, vods),
                    VodItemNullContentType(vods)
                ) { i -> VodPosterItem(vods, state, onLoadMore, onVodSelected)(this, i) }
            }
        }
    } else {
        Row(Modifier.fillMaxSize()) {
            // onPreviewKeyEvent on the column sees each key before any chip inside it does, so
            // VodBrowserRightKeyHandler can act on keys from whichever chip has focus.
            LazyColumn(
                Modifier.width(200.dp).fillMaxHeight()
                    .onPreviewKeyEvent(VodBrowserRightKeyHandler(contentFR, onMoveToNavArea)),
                rememberLazyListState(state.vodCategoryScrollIndex),
                PaddingValues(8.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                items(
                    cats.size,
                    VodFocusableCategoryKeyLookup({ (it as VodCategory).id }, cats) as (Int) -> Any,
                    VodFocusableCategoryContentTypeLookup(VodFocusableCategoryNullContentType, cats)
                ) { i -> VodFocusableCategoryChips(cats, state, onCategorySelected, selectedCategoryFR, contentFR)(this, i) }
            }
            // The grid column takes the width left between the 200dp category column and the 220dp
            // info panel.
            Column(Modifier.weight(1f)) {
                SortBar(state.vodSortOrder, onSortOrderChanged)
                // Columns are at least 140dp here, wider than on mobile. The grid carries
                // contentFR so that key handlers and focus actions can move focus into it.
                LazyVerticalGrid(GridCells.Adaptive(140.dp), Modifier.weight(1f).focusRequester(contentFR), gridState, PaddingValues(8.dp)) {
                    items(
                        vods.size,
                        VodGridKey({ _, it -> (it as VodItem).id }, vods),
                        VodGridSpan({ _, _ -> GridItemSpan(1) }, vods),
                        VodGridContentType(vods)
                    ) { i -> VodGridItemContent(vods, state, onLoadMore, selectedItemFR, onVodSelected)(this, i) }
                }
            }
            // The panel's list state and requester are remembered here, and its key callback
            // answers false for every key. asComposable() turns the Composer-taking function into
            // a composable, and the trailing () calls it.
            VodInfoPanelLambda(rememberLazyListState(), state, { false }, remember { FocusRequester() }, contentFR).asComposable()()
        }
    }
}

/** Series browser: the same two forms as the movies browser, over the series fragments. */
@Composable
fun SeriesBrowserScreen(
    state: AppState,
    onCategorySelected: (String) -> Unit,
    onSeriesSelected: (String) -> Unit,
    onLoadMore: () -> Unit,
    onScrollPositionChanged: (Int) -> Unit,
    onMoveToNavArea: (NavigationArea) -> Unit,
    onSortOrderChanged: (ContentSortOrder) -> Unit,
    onFocusRequested: () -> Unit
) {
    val cats = state.seriesCategories
    val series = state.visibleSeriesItems
    // The series grid starts from seriesItemScrollIndex; as on the movie side, later changes to
    // that index are ignored once the state exists.
    val gridState = rememberLazyGridState(initialFirstVisibleItemIndex = state.seriesItemScrollIndex)
    val selectedCategoryFR = remember { FocusRequester() }
    val contentFR = remember { FocusRequester() }
    val selectedItemFR = remember { FocusRequester() }
    // The same effects as the movie browser, reporting the series grid's position and serving the
    // same pending focus actions.
    BrowserEffects(state, gridState, selectedCategoryFR, contentFR, onScrollPositionChanged, onFocusRequested)

    if (LocalPlatformType.current == PlatformType.MOBILE) {
        Column(Modifier.fillMaxSize()) {
            LazyRow(contentPadding = PaddingValues(8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(
                    cats.size,
                    SeriesCategoryKey({ (it as SeriesCategory).id }, cats),
                    SeriesCategoryContentType(SeriesCategoryNullContentType, cats)
                ) { i -> SeriesCategoryChip(cats, state, onCategorySelected)(this, i) }
            }
            SortBar(state.seriesSortOrder, onSortOrderChanged)
            LazyVerticalGrid(GridCells.Adaptive(110.dp), Modifier.weight(1f), gridState, PaddingValues(8.dp)) {
                items(
                    series.size,
                    SeriesPosterKey({ _, it -> (it as SeriesItem).id }, series),
                    SeriesPosterSpan({ _, _ -> GridItemSpan(1) }, series),
                    SeriesPosterContentType(series)
                ) { i -> SeriesPosterItem(series, state, onLoadMore, onSeriesSelected)(this, i) }
            }
        }
    } else {
        Row(Modifier.fillMaxSize()) {
            LazyColumn(
                Modifier.width(200.dp).fillMaxHeight()
                    .onPreviewKeyEvent(SeriesRightKeyHandler(contentFR, onMoveToNavArea)),
                rememberLazyListState(state.seriesCategoryScrollIndex),
                PaddingValues(8.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                items(
                    cats.size,
                    SeriesFocusableCategoryKey({ (it as SeriesCategory).id }, cats),
                    SeriesFocusableCategoryContentType(SeriesFocusableCategoryNullContentType, cats)
                ) { i -> SeriesFocusableCategoryChip(cats, state, onCategorySelected, selectedCategoryFR, contentFR)(this, i) }
            }
            Column(Modifier.weight(1f)) {
                SortBar(state.seriesSortOrder, onSortOrderChanged)
                // The series grid carries the same contentFR that the category column, the chips
                // and the panel use for the movie side's equivalent focus moves.
                LazyVerticalGrid(GridCells.Adaptive(140.dp), Modifier.weight(1f).focusRequester(contentFR), gridState, PaddingValues(8.dp)) {
                    items(
                        series.size,
                        SeriesGridKey({ _, it -> (it as SeriesItem).id }, series),
                        SeriesGridSpan({ _, _ -> GridItemSpan(1) }, series),
                        SeriesGridContentType(series)
                    ) { i -> SeriesBrowserGridItem(series, state, onLoadMore, selectedItemFR, onSeriesSelected)(this, i) }
                }
            }
            // The panel is set up like the movie panel, with its own remembered list state and
            // requester and a key callback that always answers false.
            SeriesInfoPanelLambda(rememberLazyListState(), state, { false }, remember { FocusRequester() }, contentFR).asComposable()()
        }
    }
}

/**
 * TV: the movie last opened from the grid, in a panel beside it. The panel takes focus through
 * requester; left leads back to otherRequester's grid.
 */
fun vodInfoPanel(
    state: LazyListState,
    appState: AppState,
    onKey: (KeyEvent) -> Boolean,
    requester: FocusRequester,
    otherRequester: FocusRequester,
    composer: Composer?,
    changed: Int
) = composer!!.invokeComposable(changed) {
    // composer!! has already thrown before this body runs if no Composer was passed. When no movie
    // is selected the title becomes null, and InfoPanel shows only its hint.
    val item = appState.selectedVodItem
    // The first line joins the year and rating: year 2019 with rating 7.5 gives "2019  ·  ★ 7.5".
    // With neither value it is an empty string, which listOfNotNull keeps because only nulls drop
    // out. The second line is the synopsis, else the description, and it is left out when both are
    // null.
    InfoPanel(state, onKey, requester, otherRequester, item?.name, item?.iconUrl,
        listOfNotNull(listOfNotNull(item?.year?.toString(), item?.rating?.let { "★ $it" }).joinToString("  ·  "), item?.synopsis ?: item?.description))
}

/** TV: the series last opened from the grid, with its seasons, in a panel beside it. */
fun seriesInfoPanel(
    state: LazyListState,
    appState: AppState,
    onKey: (KeyEvent) -> Boolean,
    requester: FocusRequester,
    otherRequester: FocusRequester,
    composer: Composer?,
    changed: Int
) = composer!!.invokeComposable(changed) {
    val item = appState.selectedSeriesItem
    // After the synopsis or description, each season whose seriesId equals the selected item's id
    // adds its name as one more line, in seriesSeasons order.
    InfoPanel(state, onKey, requester, otherRequester, item?.name, item?.iconUrl,
        listOfNotNull(item?.synopsis ?: item?.description) + appState.seriesSeasons.filter { it.seriesId == item?.id }.map { it.name })
}

/**
 * The body shared by both info panels. focusRequester, focusProperties and onPreviewKeyEvent sit
 * before focusable(), so they act on the focus target it adds. This lets the panel itself take
 * focus even when nothing inside it is focusable.
 */
@Composable
private fun InfoPanel(
    state: LazyListState,
    onKey: (KeyEvent) -> Boolean,
    requester: FocusRequester,
    otherRequester: FocusRequester,
    title: String?,
    iconUrl: String?,
    lines: List<String>
) {
    Column(
        Modifier.width(220.dp).fillMaxHeight().background(Color(0xFF0F172A))
            .focusRequester(requester).focusProperties { left = otherRequester }.onPreviewKeyEvent(onKey).focusable()
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // A null title selects the hint, and iconUrl and lines are then ignored.
        if (title == null) {
            Text("Open a title to see it here", color = Color.White.copy(alpha = 0.4f), fontSize = 13.sp)
        } else {
            // The poster fills the 220dp width less 24dp of padding, so it is 196dp wide, and the
            // 2:3 ratio makes it about 294dp tall.
            AsyncImage(model = iconUrl, contentDescription = null, modifier = Modifier.fillMaxWidth().aspectRatio(2f / 3f), contentScale = ContentScale.Crop)
            Text(title, color = Color.White, fontSize = 16.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
            // The lines scroll inside the panel with the caller's list state.
            LazyColumn(state = state, verticalArrangement = Arrangement.spacedBy(6.dp)) {
                items(lines.size) { i -> Text(lines[i], color = Color.White.copy(alpha = 0.7f), fontSize = 12.sp) }
            }
        }
    }
}

/** Reports the grid's first visible index and answers the model's pending focus action. */
@Composable
private fun BrowserEffects(
    state: AppState,
    gridState: LazyGridState,
    categoriesFR: FocusRequester,
    contentFR: FocusRequester,
    onScrollPositionChanged: (Int) -> Unit,
    onFocusRequested: () -> Unit
) {
    // Keyed on gridState, so collection restarts only for a new state object. snapshotFlow emits
    // the first index at start and then only when the value differs from the last one, so each new
    // first visible index is reported once.
    LaunchedEffect(gridState) {
        snapshotFlow { gridState.firstVisibleItemIndex }.collect { onScrollPositionChanged(it) }
    }
    // Keyed on the action, so the effect runs again only when the value changes. In both handled
    // cases onFocusRequested is called even if requestFocus throws, because runCatching absorbs
    // the failure, for example when the requester is not yet attached.
    LaunchedEffect(state.pendingFocusAction) {
        when (state.pendingFocusAction) {
            FocusAction.FOCUS_CATEGORIES -> { runCatching { categoriesFR.requestFocus() }; onFocusRequested() }
            FocusAction.FOCUS_CONTENT_FIRST_ITEM -> { runCatching { contentFR.requestFocus() }; onFocusRequested() }
            else -> {}
        }
    }
}

/** The sort orders as a row of chips; the chip bodies are SortOrderItemContent. */
@Composable
fun SortBar(selectedOrder: ContentSortOrder, onOrderSelected: (ContentSortOrder) -> Unit) {
    // entries lists every ContentSortOrder in declaration order, so the chips follow the enum's
    // order.
    val orders = ContentSortOrder.entries
    LazyRow(contentPadding = PaddingValues(horizontal = 8.dp, vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Here the item content is the fourth positional argument, a Function4 that
        // asItemContent() turns into a composable item body.
        items(
            orders.size,
            SortOrderKeyAdapter({ it }, orders),
            SortOrderContentTypeAdapter(SortOrderDefaultContentType, orders),
            SortOrderItemContent(orders, selectedOrder, onOrderSelected).asItemContent()
        )
    }
}

/**
 * Passes a movie's name and icon to PosterCard; isFavorite defaults to false, so callers without
 * favourite data show no heart.
 */
@Composable
fun VodPosterCard(item: VodItem, isSelected: Boolean, modifier: Modifier = Modifier, isFavorite: Boolean = false, onClick: () -> Unit) =
    PosterCard(item.name, item.iconUrl, isSelected, modifier, isFavorite, onClick)

@Composable
fun SeriesPosterCard(item: SeriesItem, isSelected: Boolean, modifier: Modifier = Modifier, isFavorite: Boolean = false, onClick: () -> Unit) =
    PosterCard(item.name, item.iconUrl, isSelected, modifier, isFavorite, onClick)

@Composable
private fun PosterCard(title: String, iconUrl: String?, isSelected: Boolean, modifier: Modifier, isFavorite: Boolean, onClick: () -> Unit) {
    // focused follows hasFocus, which is also true when a child of the card holds focus.
    var focused by remember { mutableStateOf(false) }
    Card(
        onClick = onClick,
        modifier = modifier.padding(4.dp).aspectRatio(2f / 3f).onFocusChanged { focused = it.hasFocus },
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF1E293B)),
        border = if (focused || isSelected) BorderStroke(2.dp, Color(0xFF3B82F6)) else null
    ) {
        Box(Modifier.fillMaxSize()) {
            AsyncImage(model = iconUrl, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            if (isFavorite) {
                // The heart sits over the image in the top-end corner, only for favourites.
                Icon(Icons.Default.Favorite, "Favorite", Modifier.align(Alignment.TopEnd).padding(6.dp).size(16.dp), Color(0xFFEF4444))
            }
            // The title overlays the bottom of the poster on a translucent black strip, cut to two
            // lines with an ellipsis.
            Text(
                title,
                Modifier.align(Alignment.BottomStart).fillMaxWidth().background(Color.Black.copy(alpha = 0.6f)).padding(6.dp),
                color = Color.White,
                fontSize = 12.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}
