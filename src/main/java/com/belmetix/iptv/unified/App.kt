/*
 * Builds the root of the app's UI. App gets a MainViewModel, collects its state flow and hands the
 * database to it once. It also handles back presses and applies a dark theme. It then stacks an
 * animated sync-progress banner above the current screen, with navigation placed as a bottom bar
 * on mobile or as a left sidebar elsewhere, and draws an EPG modal on top when the state asks for
 * one. AppScreenContent maps state.currentScreen to one screen composable and forwards every user
 * action to a model method. Its player branches find the item to play in the state lists and the
 * downloads map. MobileBottomNavBar offers five top-level destinations.
 */
package com.belmetix.iptv.unified

import androidx.activity.compose.LocalActivity
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Subscriptions
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.belmetix.iptv.unified.db.AppAccessStore
import com.belmetix.iptv.unified.db.TvDatabase

/**
 * Entry point of the unified application.
 * Passes database and access store instances to the ViewModel.
 */
@Composable
fun App(database: TvDatabase, appAccessStore: AppAccessStore) {
    // The initializer lambda runs only when the ViewModelStoreOwner has no MainViewModel yet, so
    // an existing model keeps the appAccessStore it was first built with, even if App is later
    // called with a different one.
    val model: MainViewModel = viewModel {
        MainViewModel(appAccessStore = appAccessStore)
    }
    // Each emission of the model's state flow triggers recomposition; everything below reads this
    // one AppState snapshot.
    val state by model.state.collectAsState()
    
    // Kept with remember, so the time survives recomposition but not a configuration change. The
    // start value of 0 makes the first press fall outside the two-second window for any real clock
    // reading.
    var lastBackPressTimeMs by remember { mutableStateOf(0L) }
    // May be null when the composition is not hosted by an activity, which is why finish is called
    // with ?.
    val activity = LocalActivity.current

    // The handler is always enabled, so the model gets the first chance at every back press. Only
    // when handleBackPressed returns false does the double-press exit logic below run.
    AppBackHandler(enabled = true) {
        if (!model.handleBackPressed()) {
            val now = PlatformUtils.currentTimeMillis()
            // Worked case: presses at 10000 ms and 11500 ms differ by 1500, which is under 2000,
            // so the activity finishes. Presses at 10000 and 12500 differ by 2500, so the timer
            // restarts and the toast shows again.
            if (now - lastBackPressTimeMs < 2000) {
                PlatformUtils.log("App", "Exiting app via double back press", false)
                activity?.finish()
            } else {
                lastBackPressTimeMs = now
                PlatformUtils.showToast("Press back again to exit")
            }
        }
    }

    // Keyed on the database instance, so setDatabase runs once after the first composition and
    // again only if a different instance is passed. The first frame is composed before the model
    // has a database.
    LaunchedEffect(database) {
        model.setDatabase(database)
    }

    // Only primary, background and surface are overridden; all other roles keep the
    // darkColorScheme defaults.
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = Color(0xFF3B82F6),
            background = Color(0xFF020617),
            surface = Color(0xFF0F172A)
        )
    ) {
        // Publishes the platform type to every descendant; AppScreenContent reads the same local
        // to decide how a channel hover behaves.
        CompositionLocalProvider(LocalPlatformType provides PlatformUtils.platformType) {
            val isMobile = LocalPlatformType.current == PlatformType.MOBILE
            Surface(
                modifier = Modifier.fillMaxSize(),
                color = MaterialTheme.colorScheme.background
            ) {
                // Navigation is shown only on these seven top-level screens. Startup, the access
                // gate, provider setup, category management, detail screens and players get the
                // full area with no navigation chrome.
                val showSidebar = state.currentScreen in listOf(
                    AppScreen.LiveBrowser,
                    AppScreen.VodBrowser,
                    AppScreen.SeriesBrowser,
                    AppScreen.EpgBrowser,
                    AppScreen.Settings,
                    AppScreen.Search,
                    AppScreen.Downloads
                )

                // The banner sits in the Column above the content, so while syncing it pushes the
                // content down rather than covering it.
                Column(modifier = Modifier.fillMaxSize()) {
                    // Global Progress Bar at top
                    AnimatedVisibility(
                        visible = state.isSyncing,
                        enter = expandVertically() + fadeIn(),
                        exit = shrinkVertically() + fadeOut()
                    ) {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(Color(0xFF1E293B))
                                .padding(horizontal = 16.dp, vertical = 8.dp)
                        ) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Falls back to a generic label when the model has not supplied a
                                // sync message.
                                Text(
                                    text = state.syncMessage ?: "Synchronizing Library…",
                                    color = Color.White.copy(alpha = 0.7f),
                                    fontSize = 12.sp
                                )
                                // Treats syncProgress as a fraction: 0.456 times 100 gives 45.6,
                                // and toInt truncates it to 45, so the label shows 45%.
                                Text(
                                    text = "${(state.syncProgress * 100).toInt()}%",
                                    color = Color(0xFF60A5FA),
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                            Spacer(modifier = Modifier.height(6.dp))
                            // Uses the overload that takes a plain Float progress value, read from
                            // the same field as the percentage label.
                            LinearProgressIndicator(
                                progress = state.syncProgress,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(4.dp)
                                    .clip(RoundedCornerShape(2.dp)),
                                color = Color(0xFF3B82F6),
                                trackColor = Color.White.copy(alpha = 0.1f)
                            )
                        }
                    }

                    // weight(1f) gives this Box the height left over after the banner. Being a
                    // Box, it lets the EPG modal below draw over the screen content.
                    Box(modifier = Modifier.weight(1f)) {
                        // On mobile the content sits above an optional bottom bar; on other
                        // platforms an optional sidebar sits to the left.
                        if (isMobile) {
                            Column(modifier = Modifier.fillMaxSize()) {
                                // The weight lets the nav bar keep its own height while the
                                // content takes the rest.
                                Box(modifier = Modifier.weight(1f)) {
                                    AppScreenContent(state, model)
                                }
                                if (showSidebar) {
                                    MobileBottomNavBar(
                                        currentScreen = state.currentScreen,
                                        onNavigate = { model.onSidebarSelect(it) }
                                    )
                                }
                            }
                        } else {
                            Row(modifier = Modifier.fillMaxSize()) {
                                if (showSidebar) {
                                    // The sidebar receives pendingFocusAction and reports back
                                    // through consumeFocusAction, the same callback the screens
                                    // use. onMoveRight asks the model to move toward the category
                                    // list.
                                    NavigationSidebar(
                                        currentScreen = state.currentScreen,
                                        pendingFocusAction = state.pendingFocusAction,
                                        onNavigate = { model.onSidebarSelect(it) },
                                        onMoveRight = { model.onMoveToCategories() },
                                        onFocusRequested = { model.consumeFocusAction() }
                                    )
                                }
                                Box(modifier = Modifier.weight(1f)) {
                                    AppScreenContent(state, model)
                                }
                            }
                        }

                        // The modal is declared after the content inside the Box, so it draws on
                        // top. The title is looked up only in visibleChannels; when the channel is
                        // not there, the raw selectedEpgChannelId is shown instead.
                        if (state.isEpgModalVisible) {
                            ChannelEpgModal(
                                channelName = state.visibleChannels.find { it.id == state.selectedEpgChannelId }?.name ?: state.selectedEpgChannelId,
                                programmes = state.epgDetailProgrammes,
                                onDismiss = { model.closeEpgModal() }
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Stateless dispatcher: it reads only the state and the platform local, and every event it
 * receives is forwarded to a model method.
 */
@Composable
private fun AppScreenContent(state: AppState, model: MainViewModel) {
    val isMobile = LocalPlatformType.current == PlatformType.MOBILE
    // Binding the value to screen lets the data-carrying branches, such as VodDetails or
    // LivePlayer, read their ids through a smart cast.
    when (val screen = state.currentScreen) {
        AppScreen.Startup -> {
            // A progress value is passed only while the EPG sync runs; otherwise the panel gets
            // null and showProgress is false.
            BrandedLoadingPanel(
                title = "Belmetix IPTV",
                message = state.loadingMessage,
                progress = if (state.isEpgSyncing) state.epgSyncProgress else null,
                showProgress = state.isEpgSyncing
            )
        }
        AppScreen.AccessGate -> {
            AccessGateScreen(
                state = state,
                onContinue = { model.requestAppAccessCode() }
            )
        }
        AppScreen.ProviderSetup -> {
            ProviderSetupScreen(
                state = state,
                onConnect = { server, user, pass, name, type ->
                    model.onConnectProvider(server, user, pass, name, type)
                }
            )
        }
        // On mobile a hover event starts playback at once; on other platforms it only selects the
        // channel for preview.
        AppScreen.LiveBrowser -> {
            LiveBrowserScreen(
                state = state,
                onCategorySelected = { model.onCategorySelected(it) },
                onChannelPlay = { model.onChannelPlay(it) },
                onChannelHover = { 
                    if (isMobile) {
                        model.onChannelPlay(it)
                    } else {
                        model.selectChannelForPreview(it)
                    }
                },
                onScrollPositionChanged = { idx -> model.updateScrollPosition(AppScreen.LiveBrowser, idx) },
                onMoveToNavArea = { model.updateNavArea(it) },
                onFocusRequested = { model.consumeFocusAction() },
                onShowEpg = { model.showChannelEpg(it) },
                onChannelPlayExternal = { model.onChannelPlayExternal(it) }
            )
        }
        // onLoadMore reads selectedVodCategoryId from the state captured by this composition and
        // passes next = false.
        AppScreen.VodBrowser -> {
            VodBrowserScreen(
                state = state,
                onCategorySelected = { model.onVodCategorySelected(it) },
                onVodSelected = { model.onVodSelected(it) },
                onLoadMore = { model.loadPagedVodItems(state.selectedVodCategoryId, next = false) },
                onScrollPositionChanged = { idx -> model.updateScrollPosition(AppScreen.VodBrowser, idx) },
                onMoveToNavArea = { model.updateNavArea(it) },
                onSortOrderChanged = { model.onVodSortOrderChanged(it) },
                onFocusRequested = { model.consumeFocusAction() }
            )
        }
        AppScreen.SeriesBrowser -> {
            SeriesBrowserScreen(
                state = state,
                onCategorySelected = { model.onSeriesCategorySelected(it) },
                onSeriesSelected = { model.onSeriesSelected(it) },
                onLoadMore = { model.loadPagedSeriesItems(state.selectedSeriesCategoryId, next = false) },
                onScrollPositionChanged = { idx -> model.updateScrollPosition(AppScreen.SeriesBrowser, idx) },
                onMoveToNavArea = { model.updateNavArea(it) },
                onSortOrderChanged = { model.onSeriesSortOrderChanged(it) },
                onFocusRequested = { model.consumeFocusAction() }
            )
        }
        // Downloaded VOD plays through onVodPlay. Any other type goes to onEpisodePlay with an
        // empty series id, and the SeriesPlayer branch then finds the episode by its episode id
        // alone.
        AppScreen.Downloads -> {
            DownloadsScreen(
                state = state,
                onPlayFile = { type, id -> 
                    if (type == ContentType.VOD) model.onVodPlay(id) else model.onEpisodePlay("", id) 
                },
                onDeleteFile = { model.onDeleteDownload(it) },
                onCancelDownload = { model.cancelDownload(it) },
                onBack = { model.onBack() },
                onMoveToNavArea = { model.updateNavArea(it) },
                onFocusRequested = { model.consumeFocusAction() }
            )
        }
        is AppScreen.VodDetails -> {
            // Play uses the id from the screen value rather than a callback argument, while
            // external play, favorite and download take the id from the details screen.
            VodDetailsScreen(
                vodId = screen.vodId,
                state = state,
                onPlay = { model.onVodPlay(screen.vodId) },
                onPlayExternal = { model.onVodPlayExternal(it) },
                onToggleFavorite = { model.onToggleFavoriteVod(it) },
                onDownload = { model.onDownloadVod(it) },
                onBack = { model.onBack() }
            )
        }
        is AppScreen.SeriesDetails -> {
            SeriesDetailsScreen(
                seriesId = screen.seriesId,
                state = state,
                onPlayEpisode = { model.onEpisodePlay(screen.seriesId, it) },
                onPlayEpisodeExternal = { model.onEpisodePlayExternal(it) },
                onSeasonSelected = { model.onSeasonSelected(it) },
                onToggleFavorite = { model.onToggleFavoriteSeries(it) },
                onDownload = { model.onDownloadEpisode(it) },
                onBack = { model.onBack() }
            )
        }
        is AppScreen.EpgBrowser -> {
            // Method references, so the callback types of EpgGridScreen must match these model
            // signatures exactly.
            EpgGridScreen(
                state = state,
                onCategorySelected = model::onEpgCategorySelected,
                onChannelPlay = model::onChannelPlay,
                onChannelPlayExternal = model::onChannelPlayExternal,
                onLoadMore = model::loadMoreEpg,
                onBack = { model.onBack() },
                onFocusRequested = { model.consumeFocusAction() }
            )
        }
        AppScreen.Search -> {
            // Search gets both its result list and the full app state, and routes each result kind
            // to a different model entry point.
            SearchScreen(
                onSearchQueryChanged = { model.onSearch(it) },
                searchResults = state.searchResults,
                onChannelPlay = { model.onChannelPlay(it) },
                onVodSelected = { model.onVodSelected(it) },
                onSeriesSelected = { model.onSeriesSelected(it) },
                onBack = { model.onBack() },
                appState = state,
                onFocusRequested = { model.consumeFocusAction() }
            )
        }
        AppScreen.Settings -> {
            // Adding a provider navigates to ProviderSetup, which is outside the nav-bearing
            // screens. Logging out calls signOut.
            SettingsScreen(
                state = state,
                onRefreshPlaylist = { model.onRefreshPlaylist() },
                onRefreshEpg = { model.onRefreshEpg() },
                onRefreshAll = { model.onRefreshAll() },
                onAddProvider = { model.onNavigate(AppScreen.ProviderSetup) },
                onSwitchProvider = { model.onSwitchPlaylist(it) },
                onDeleteProvider = { model.onDeletePlaylist(it) },
                onLogout = { model.signOut() },
                onNavigate = { model.onNavigate(it) },
                onBack = { model.onBack() },
                onUpdateSetting = { model.updateSetting(it) },
                onFocusRequested = { model.consumeFocusAction() }
            )
        }
        AppScreen.ManageCategories -> {
            // Up and down share onMoveCategory, which takes a direction flag where true means up;
            // moving to the top uses a separate call.
            ManageCategoriesScreen(
                state = state,
                onMoveUp = { type, id -> model.onMoveCategory(type, id, true) },
                onMoveDown = { type, id -> model.onMoveCategory(type, id, false) },
                onMoveTop = { type, id -> model.onMoveCategoryToTop(type, id) },
                onToggleVisibility = { type, id -> model.onToggleCategoryVisibility(type, id) },
                onBack = { model.onBack() }
            )
        }
        is AppScreen.LivePlayer -> {
            // The channel is searched in the visible list first, then in the search results, so
            // playback started from search still resolves. If neither list has it, the loading
            // panel is shown.
            val channel = state.visibleChannels.find { it.id == screen.channelId } ?: state.searchResults.channels.find { it.id == screen.channelId }
            
            // The guide is fetched on every recomposition, but the programme search is remembered
            // per guide instance and clock value, so it reruns only when one of them changes.
            val player = model.currentPlayerGuide()
            val activeProgramme = if (player != null) {
                androidx.compose.runtime.remember(player, state.currentTimeMs) {
                    // The interval is half-open: for a programme from 20:00 to 21:00, at exactly
                    // 21:00 it no longer matches, and one that starts at 21:00 does.
                    player.programmes.find { it.startMillis <= state.currentTimeMs && it.stopMillis > state.currentTimeMs }
                }
            } else null

            if (channel != null) {
                // Title order: active programme title, then the channel's nowTitle, then the
                // channel name when nowTitle is blank.
                val playTitle = activeProgramme?.title ?: channel.nowTitle.ifBlank { channel.name }
                val playDesc = activeProgramme?.description ?: channel.nowDescription
                // recordingKey takes the form live: plus the channel id. canCycle is true only
                // when a previous channel exists and differs from this one. Without an active
                // programme, both guide times are empty strings; the start is formatted as HH:mm
                // and the end goes through formatRemaining.
                PlayerScreen(
                    title = playTitle,
                    subtitle = channel.name,
                    streamUrl = channel.streamUrl,
                    isLive = true,
                    recordingKey = "live:${screen.channelId}",
                    isFavorite = state.favoriteChannelIds.contains(screen.channelId),
                    aspectRatioFitMode = state.playerAspectRatio,
                    guideStartTime = activeProgramme?.let { PlatformUtils.formatTime(it.startMillis, "HH:mm") } ?: "",
                    guideEndTime = activeProgramme?.let { formatRemaining(it.stopMillis) } ?: "",
                    guideDescription = playDesc,
                    canCycle = state.previousChannelId != null && state.previousChannelId != screen.channelId,
                    onToggleFavorite = { model.onToggleFavoriteChannel(screen.channelId) },
                    onToggleAspectRatio = { model.onToggleAspectRatio() },
                    onTogglePlayPause = { model.onTogglePlayPause() },
                    isPlaying = state.isPlaying,
                    onNextChannel = { model.onNextChannel() },
                    onPreviousChannel = { model.onPreviousChannel() },
                    onCycleChannel = { model.onCycleChannel() },
                    onPlayExternal = { model.onChannelPlayExternal(screen.channelId) },
                    onBack = { model.onBack() },
                    viewModel = model
                )
            } else {
                // Shown whenever the channel id matches neither list, for example before the lists
                // have loaded.
                BrandedLoadingPanel("Loading Channel…", "Preparing stream identification")
            }
        }
        is AppScreen.VodPlayer -> {
            // Downloads are keyed by content id, so a VOD id looks up its own download entry.
            val localDl = state.downloads[screen.vodId]
            // Lookup order is the selected item if its id matches, then the visible list, then
            // search results.
            val movie = state.selectedVodItem?.takeIf { it.id == screen.vodId } 
                ?: state.visibleVodItems.find { it.id == screen.vodId }
                ?: state.searchResults.vodItems.find { it.id == screen.vodId }

            val contentUrl = if (localDl != null && localDl.status == DownloadStatus.COMPLETED && localDl.localPath != null) {
                localDl.localPath!!.let { if (it.startsWith("/")) "file://$it" else it }
            } else {
                movie?.streamUrl ?: ""
            }

            // When neither a movie nor a download entry is found, this branch renders nothing.
            if (movie != null || localDl != null) {
                // Title order is movie name, then download title, then the fixed word Movie.
                val displayTitle = movie?.name ?: localDl?.title ?: "Movie"
                PlayerScreen(
                    title = displayTitle,
                    subtitle = "Movie",
                    streamUrl = contentUrl,
                    isLive = false,
                    isFavorite = state.favoriteVodIds.contains(screen.vodId),
                    aspectRatioFitMode = state.playerAspectRatio,
                    guideDescription = movie?.synopsis ?: movie?.description ?: "Offline Movie",
                    onToggleFavorite = { model.onToggleFavoriteVod(screen.vodId) },
                    onToggleAspectRatio = { model.onToggleAspectRatio() },
                    onTogglePlayPause = { model.onTogglePlayPause() },
                    isPlaying = state.isPlaying,
                    onBack = { model.onBack() },
                    onPlayExternal = { model.onVodPlayExternal(screen.vodId) },
                    viewModel = model
                )
            }
        }
        is AppScreen.SeriesPlayer -> {
            // Unlike the VOD branch, search results are not consulted; only the selected episode
            // and the visible episode list are.
            val localDl = state.downloads[screen.episodeId]
            val episode = state.selectedSeriesEpisode?.takeIf { it.id == screen.episodeId }
                ?: state.visibleSeriesEpisodes.find { it.id == screen.episodeId }

            // Same rule as the VOD branch: a completed local file wins, and a leading slash gets a
            // file scheme prefix.
            val contentUrl = if (localDl != null && localDl.status == DownloadStatus.COMPLETED && localDl.localPath != null) {
                localDl.localPath!!.let { if (it.startsWith("/")) "file://$it" else it }
            } else {
                episode?.streamUrl ?: ""
            }

            if (episode != null || localDl != null) {
                val displayTitle = episode?.title ?: localDl?.title ?: "Episode"
                // The series name comes from selectedSeriesItem whatever episode is playing, with
                // Show as the fallback.
                val displaySeriesName = state.selectedSeriesItem?.name ?: "Show"
                // With an episode from season 2, episode 5 the subtitle reads Series - Name S2 E5;
                // without an episode it ends with a trailing space.
                val displaySubtitle = "Series - $displaySeriesName " + (episode?.let { "S${it.seasonNumber} E${it.episodeNumber}" } ?: "")
                // Favorite status and toggling work on the episode's series id. Without an episode
                // the flag is false and the toggle does nothing.
                PlayerScreen(
                    title = displayTitle,
                    subtitle = displaySubtitle,
                    streamUrl = contentUrl,
                    isLive = false,
                    isFavorite = episode?.let { state.favoriteSeriesIds.contains(it.seriesId) } ?: false,
                    aspectRatioFitMode = state.playerAspectRatio,
                    guideDescription = episode?.synopsis ?: "Offline Episode",
                    onToggleFavorite = { if (episode != null) model.onToggleFavoriteSeries(episode.seriesId) },
                    onToggleAspectRatio = { model.onToggleAspectRatio() },
                    onTogglePlayPause = { model.onTogglePlayPause() },
                    isPlaying = state.isPlaying,
                    onBack = { model.onBack() },
                    onPlayExternal = { model.onEpisodePlayExternal(screen.episodeId) },
                    viewModel = model
                )
            }
        }
        else -> {
            // Any screen value not matched above is shown as its own string form.
            Box(modifier = Modifier.fillMaxSize()) {
                Text("Screen: ${state.currentScreen}", color = Color.White)
            }
        }
    }
}

/**
 * Five fixed destinations, each marked selected by equality with currentScreen. It is shown on
 * Downloads and EpgBrowser too, but has no item for them, so no item is highlighted there.
 */
@Composable
fun MobileBottomNavBar(
    currentScreen: AppScreen,
    onNavigate: (AppScreen) -> Unit
) {
    // Zero tonal elevation keeps the container at its exact set color, with no surface tint from
    // elevation.
    NavigationBar(
        containerColor = Color(0xFF0F172A),
        contentColor = Color.White,
        tonalElevation = 0.dp
    ) {
        // 1. Live TV
        NavigationBarItem(
            selected = currentScreen == AppScreen.LiveBrowser,
            onClick = { onNavigate(AppScreen.LiveBrowser) },
            icon = { Icon(Icons.Default.Tv, contentDescription = "Live TV") },
            label = { Text("Live") },
            colors = NavigationBarItemDefaults.colors(
                selectedIconColor = Color(0xFF60A5FA),
                selectedTextColor = Color(0xFF60A5FA),
                indicatorColor = Color(0xFF1E3A8A),
                unselectedIconColor = Color(0xFF94A3B8),
                unselectedTextColor = Color(0xFF94A3B8)
            )
        )

        // 2. Movies / VOD
        NavigationBarItem(
            selected = currentScreen == AppScreen.VodBrowser,
            onClick = { onNavigate(AppScreen.VodBrowser) },
            icon = { Icon(Icons.Default.Movie, contentDescription = "Movies") },
            label = { Text("Movies") },
            colors = NavigationBarItemDefaults.colors(
                selectedIconColor = Color(0xFF60A5FA),
                selectedTextColor = Color(0xFF60A5FA),
                indicatorColor = Color(0xFF1E3A8A),
                unselectedIconColor = Color(0xFF94A3B8),
                unselectedTextColor = Color(0xFF94A3B8)
            )
        )

        // 3. Series
        NavigationBarItem(
            selected = currentScreen == AppScreen.SeriesBrowser,
            onClick = { onNavigate(AppScreen.SeriesBrowser) },
            icon = { Icon(Icons.Default.Subscriptions, contentDescription = "Series") },
            label = { Text("Series") },
            colors = NavigationBarItemDefaults.colors(
                selectedIconColor = Color(0xFF60A5FA),
                selectedTextColor = Color(0xFF60A5FA),
                indicatorColor = Color(0xFF1E3A8A),
                unselectedIconColor = Color(0xFF94A3B8),
                unselectedTextColor = Color(0xFF94A3B8)
            )
        )

        // 4. Search
        NavigationBarItem(
            selected = currentScreen == AppScreen.Search,
            onClick = { onNavigate(AppScreen.Search) },
            icon = { Icon(Icons.Default.Search, contentDescription = "Search") },
            label = { Text("Search") },
            colors = NavigationBarItemDefaults.colors(
                selectedIconColor = Color(0xFF60A5FA),
                selectedTextColor = Color(0xFF60A5FA),
                indicatorColor = Color(0xFF1E3A8A),
                unselectedIconColor = Color(0xFF94A3B8),
                unselectedTextColor = Color(0xFF94A3B8)
            )
        )

        // 5. Settings
        NavigationBarItem(
            selected = currentScreen == AppScreen.Settings,
            onClick = { onNavigate(AppScreen.Settings) },
            icon = { Icon(Icons.Default.GridView, contentDescription = "Settings") },
            label = { Text("Settings") },
            colors = NavigationBarItemDefaults.colors(
                selectedIconColor = Color(0xFF60A5FA),
                selectedTextColor = Color(0xFF60A5FA),
                indicatorColor = Color(0xFF1E3A8A),
                unselectedIconColor = Color(0xFF94A3B8),
                unselectedTextColor = Color(0xFF94A3B8)
            )
        )
    }
}
