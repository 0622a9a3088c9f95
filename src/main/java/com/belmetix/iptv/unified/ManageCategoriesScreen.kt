/*
 * Lets the user reorder and hide the categories of each content type, with a search that narrows
 * the list. ManageCategoriesScreen holds the local state (query, chosen tab, search open or not)
 * and passes it to the header and the body. The header switches between back-and-title and
 * close-and-query as search opens. The body takes the chosen tab's list from AppState, filters it
 * by the query and draws one row per match. Nothing is reordered here: row actions leave through
 * the callbacks with the tab's ContentType, and the new order comes back through AppState.
 */
package com.belmetix.iptv.unified

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.VerticalAlignTop
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * As top-level values these slot lambdas are built once, so the same instances are passed on every
 * recomposition; closeIcon and clearSearchIcon draw the same grey cross.
 */
private val manageCategoriesTitle: @Composable () -> Unit = { Text("Manage Categories", color = Color.White) }
private val backIcon: @Composable () -> Unit = { Icon(Icons.Default.ArrowBack, "Back", tint = Color.White) }
private val searchPlaceholder: @Composable () -> Unit = { Text("Search categories…", color = Color.Gray) }
private val searchIcon: @Composable () -> Unit = { Icon(Icons.Default.Search, null, tint = Color.Gray) }
private val clearSearchIcon: @Composable () -> Unit = { Icon(Icons.Default.Close, null, tint = Color.Gray) }
private val closeIcon: @Composable () -> Unit = { Icon(Icons.Default.Close, null, tint = Color.Gray) }

/**
 * Orders and hides the live, movie and series categories. The tab, the search query and whether
 * the search field shows are local; every change goes to the model through the four callbacks.
 */
@Composable
fun ManageCategoriesScreen(
    state: AppState,
    onMoveUp: (ContentType, String) -> Unit,
    onMoveDown: (ContentType, String) -> Unit,
    onMoveTop: (ContentType, String) -> Unit,
    onToggleVisibility: (ContentType, String) -> Unit,
    onBack: () -> Unit
) {
    val isMobile = LocalPlatformType.current == PlatformType.MOBILE
    // These states last only while the screen stays in composition; coming back starts on Live
    // with search closed and an empty query.
    val searchQuery = remember { mutableStateOf("") }
    val selectedTab = remember { mutableStateOf(ContentType.LIVE) }
    val searchActive = remember { mutableStateOf(false) }
    val searchFocusRequester = remember { FocusRequester() }

    // The header arguments follow ManageCategoriesScreenHeader's parameter order: title size 20 on
    // mobile or 26 elsewhere, side padding 4 or 24, and showBack as the inverse of searchActive.
    // Closing search also empties the query, while clear only empties it and leaves the field
    // open.
    Scaffold(
        topBar = {
            ManageCategoriesScreenHeaderLambda(
                isMobile, if (isMobile) 20f else 26f, onBack, if (isMobile) 4f else 24f,
                searchActive.value, searchQuery.value, searchQuery.value.isNotEmpty(),
                { searchActive.value = true }, { searchQuery.value = "" },
                !searchActive.value, { searchActive.value = false; searchQuery.value = "" }
            ).invoke()
        },
        containerColor = Color(0xFF121212)
    ) { padding ->
        ManageCategoriesScreenBodyLambda(
            searchFocusRequester, state, onMoveUp, onMoveDown, onMoveTop, onToggleVisibility,
            searchQuery, selectedTab, searchActive
        ).invoke(padding)
    }
}

/**
 * Back (or, while searching, close) on the left, the title or the query in the middle, and the
 * search or clear action on the right.
 */
@Composable
fun ManageCategoriesScreenHeader(
    isMobile: Boolean,
    titleSize: Float,
    onBack: () -> Unit,
    horizontalPadding: Float,
    searchActive: Boolean,
    searchQuery: String,
    hasQuery: Boolean,
    onOpenSearch: () -> Unit,
    onClearSearch: () -> Unit,
    showBack: Boolean,
    onCloseSearch: () -> Unit
) {
    // Only mobile adds statusBarsPadding, and the background is drawn before it, so the bar's
    // colour reaches under the status bar.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFF1E1E1E))
            .then(if (isMobile) Modifier.statusBarsPadding() else Modifier)
            .padding(horizontal = horizontalPadding.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // With showBack passed as !searchActive, an open search must be closed before back is
        // offered.
        if (showBack) IconButton(onClick = onBack, content = backIcon)
        else IconButton(onClick = onCloseSearch, content = closeIcon)
        Box(modifier = Modifier.weight(1f).padding(horizontal = 8.dp)) {
            // The query replaces the title only while search is open and the query is non-empty,
            // e.g. news shows as “news”, cut to one line; titleSize applies to this text only.
            if (searchActive && hasQuery) {
                Text("\u201C$searchQuery\u201D", color = Color.White, fontSize = titleSize.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            } else {
                manageCategoriesTitle()
            }
        }
        // Right action: search when closed, clear when open with a query, nothing when open and
        // empty.
        if (!searchActive) IconButton(onClick = onOpenSearch, content = searchIcon)
        else if (hasQuery) IconButton(onClick = onClearSearch, content = clearSearchIcon)
    }
}

/** Tabs, the search field while searching, and the category rows of the chosen tab. */
@Suppress("UNCHECKED_CAST")
@Composable
fun ManageCategoriesScreenBody(
    searchFocusRequester: FocusRequester,
    appState: AppState,
    onMoveUp: (ContentType, String) -> Unit,
    onMoveDown: (ContentType, String) -> Unit,
    onMoveToTop: (ContentType, String) -> Unit,
    onToggleVisibility: (ContentType, String) -> Unit,
    searchQueryState: MutableState<*>,
    selectedTabState: MutableState<*>,
    searchActiveState: MutableState<*>,
    paddingValues: PaddingValues
) {
    // The casts expect the states as ManageCategoriesScreen creates them (String, ContentType,
    // Boolean); writing through them updates that screen's remembered state, which is how typing
    // and tab taps reach the header.
    val searchQuery = searchQueryState as MutableState<String>
    val selectedTab = selectedTabState as MutableState<ContentType>
    val searchActive = searchActiveState as MutableState<Boolean>
    // With no else branch, the when must cover every ContentType value, so each tab reads its own
    // list.
    val categories: List<Category> = when (selectedTab.value) {
        ContentType.LIVE -> appState.manageLiveCategories
        ContentType.VOD -> appState.manageVodCategories
        ContentType.SERIES -> appState.manageSeriesCategories
    }
    // A blank query shows the whole list; otherwise the trimmed query is matched anywhere in the
    // name ignoring case, e.g. " news " keeps "World News". The header tests non-empty instead, so
    // a query of spaces still shows there with clear. The query stays across tab changes.
    val shown = if (searchQuery.value.isBlank()) categories
        else categories.filter { it.name.contains(searchQuery.value.trim(), ignoreCase = true) }

    Column(modifier = Modifier.fillMaxSize().padding(paddingValues).padding(horizontal = 16.dp)) {
        // The effect keyed on Unit runs each time the field enters composition, so every opening
        // focuses it; an exception from requestFocus is caught and dropped.
        if (searchActive.value) {
            LaunchedEffect(Unit) { runCatching { searchFocusRequester.requestFocus() } }
            OutlinedTextField(
                searchQuery.value, { searchQuery.value = it },
                Modifier.fillMaxWidth().padding(vertical = 8.dp).focusRequester(searchFocusRequester),
                placeholder = searchPlaceholder, leadingIcon = searchIcon, singleLine = true
            )
        }
        // Tapping a chip only sets selectedTab, which picks the list in the when above.
        Row(modifier = Modifier.padding(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            listOf(ContentType.LIVE to "Live TV", ContentType.VOD to "Movies", ContentType.SERIES to "Series").forEach { (tab, label) ->
                FocusableChip(text = label, isSelected = selectedTab.value == tab, onClick = { selectedTab.value = tab })
            }
        }
        // The key lambda given to ManageCategoriesScreenItemKey returns category.id; the item
        // content gets both the filtered list and the tab's full list.
        LazyColumn(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            items(
                shown.size,
                ManageCategoriesScreenItemKey({ _, category -> category.id }, shown),
                ManageCategoriesScreenItemContentType(shown)
            ) { i ->
                ManageCategoriesScreenItemContent(
                    shown, categories, onMoveUp, onMoveDown, onMoveToTop, onToggleVisibility, searchQuery, selectedTab
                ).invoke(this, i)
            }
        }
    }
}

/** One category row: its name (dimmed when hidden) and the move and visibility buttons. */
@Composable
fun CategoryManagementItem(
    name: String,
    isHidden: Boolean,
    isFirst: Boolean,
    isLast: Boolean,
    onMoveUp: () -> Unit,
    onMoveDown: () -> Unit,
    onMoveToTop: () -> Unit,
    onToggleVisibility: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White.copy(alpha = 0.05f), RoundedCornerShape(8.dp))
            .padding(horizontal = 12.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Hidden categories stay listed and movable; only the name dims to 40% opacity.
        Text(
            name,
            modifier = Modifier.weight(1f).alpha(if (isHidden) 0.4f else 1f),
            color = Color.White,
            fontSize = 15.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        // Move to top and move up are disabled on the first row and move down on the last, their
        // icons dimmed to 30%; a single row disables all three, while visibility is never
        // disabled.
        IconButton(onClick = onMoveToTop, enabled = !isFirst) { Icon(Icons.Default.VerticalAlignTop, "Move to top", tint = Color.White.copy(alpha = if (isFirst) 0.3f else 1f)) }
        IconButton(onClick = onMoveUp, enabled = !isFirst) { Icon(Icons.Default.KeyboardArrowUp, "Move up", tint = Color.White.copy(alpha = if (isFirst) 0.3f else 1f)) }
        IconButton(onClick = onMoveDown, enabled = !isLast) { Icon(Icons.Default.KeyboardArrowDown, "Move down", tint = Color.White.copy(alpha = if (isLast) 0.3f else 1f)) }
        // The icon shows the current state and the description names the action, so a hidden
        // category shows the crossed eye, described as Show.
        IconButton(onClick = onToggleVisibility) {
            Icon(if (isHidden) Icons.Default.VisibilityOff else Icons.Default.Visibility, if (isHidden) "Show" else "Hide", tint = Color.White)
        }
    }
}
