/*
 * Holds one immutable snapshot of the app's whole state: navigation and pending focus, premium and
 * trial status, settings, app access login, provider and account, live/VOD/series categories and
 * visible items, favourites and watch history, selection and focus ids, search, sync and EPG
 * progress, scroll positions and sort orders, player details, the EPG detail modal, category
 * management lists and downloads. The class has no methods of its own, so a state change is made
 * by building a new instance, usually through the generated copy(), which carries over every field
 * not named. Data class equality compares all fields, so two snapshots count as equal only when
 * every value matches. Collection fields use Kotlin's read-only List, Set and Map types, so a
 * changed list is passed in as a new value.
 */
package com.belmetix.iptv.unified

/**
 * Every property has a default, so AppState() describes the app at launch: the Startup screen,
 * isLoading true with the "Authorising…" message, the SIDEBAR area with a FOCUS_SIDEBAR pending
 * action, no provider or session, empty lists and zero counts. The live, VOD, series and EPG
 * category selections all start at "all", both EPG hour fields at 24, isPlaying at true, the
 * aspect ratio at SIXTEEN_NINE and both sort orders at RECENTLY_ADDED. Nullable fields use null
 * for "nothing chosen or known yet". Totals such as channelsTotalCount are separate Ints from
 * their visible lists, and nothing here links them, so a copy() that replaces a list must set its
 * count too. For example, copy(currentScreen = X) changes only the screen.
 */
data class AppState(
    val currentScreen: AppScreen = AppScreen.Startup,
    val currentNavArea: NavigationArea = NavigationArea.SIDEBAR,
    val pendingFocusAction: FocusAction = FocusAction.FOCUS_SIDEBAR,
    val returnScreen: AppScreen? = null,
    
    // Premium & Monetization
    val isPremium: Boolean = false,
    val premiumType: String? = null,
    val subscriptionExpiry: Long? = null,
    val isTrialActive: Boolean = false,
    val trialRemainingMs: Long = 0L,
    
    // Settings
    val tvSettings: TvSettings = TvSettings(),
    
    // App Access / Login
    val appAccessSession: AppAccessSession? = null,
    val appAccessCode: String? = null,
    val appAccessCodeExpiresAt: String? = null,
    val appAccessStatusMessage: String? = null,
    val isAppAccessPolling: Boolean = false,
    
    // Provider & Core Info
    val provider: ProviderConfig? = null,
    val savedProviders: List<ProviderConfig> = emptyList(),
    val accountInfo: AccountInfo? = null,
    
    // Categories
    val categories: List<LiveCategory> = emptyList(),
    val vodCategories: List<VodCategory> = emptyList(),
    val seriesCategories: List<SeriesCategory> = emptyList(),
    
    // Visible content
    val visibleChannels: List<LiveChannel> = emptyList(),
    val channelsTotalCount: Int = 0,
    val visibleEpgGuides: List<LiveChannelGuide> = emptyList(),
    val visibleLiveEpgGuides: List<LiveChannelGuide> = emptyList(),
    val visibleVodItems: List<VodItem> = emptyList(),
    val vodItemsTotalCount: Int = 0,
    val visibleSeriesItems: List<SeriesItem> = emptyList(),
    val seriesItemsTotalCount: Int = 0,
    
    // Live TV Content
    val favoriteChannelIds: Set<String> = emptySet(),
    val recentChannelIds: List<String> = emptyList(),
    val selectedCategoryId: String = "all",
    val selectedChannelId: String? = null,
    val previousChannelId: String? = null,
    val focusedChannelId: String? = null,
    val previewChannelId: String? = null,
    val previewChannelEpg: List<LiveProgramme> = emptyList(),
    
    // VOD Content
    val selectedVodCategoryId: String = "all",
    val selectedVodItemId: String? = null,
    val selectedVodItem: VodItem? = null,
    val focusedVodItemId: String? = null,
    val favoriteVodIds: Set<String> = emptySet(),
    val favoriteSeriesIds: Set<String> = emptySet(),
    val recentVodIds: List<String> = emptyList(),
    val recentSeriesIds: List<String> = emptyList(),
    val recentVodEntries: List<WatchHistoryEntry> = emptyList(),
    val recentSeriesEntries: List<WatchHistoryEntry> = emptyList(),
    
    // Series Content
    val seriesSeasons: List<SeriesSeason> = emptyList(),
    val visibleSeriesEpisodes: List<SeriesEpisode> = emptyList(),
    val selectedSeriesCategoryId: String = "all",
    val selectedSeriesId: String? = null,
    val selectedSeriesItem: SeriesItem? = null,
    val focusedSeriesId: String? = null,
    val selectedSeriesSeasonNumber: Int? = null,
    val selectedSeriesEpisodeId: String? = null,
    val selectedSeriesEpisode: SeriesEpisode? = null,
    
    // Search
    val searchQuery: String = "",
    val searchLiveResults: List<LiveChannel> = emptyList(),
    val searchVodResults: List<VodItem> = emptyList(),
    val searchSeriesResults: List<SeriesItem> = emptyList(),

    
    // Status & Sync
    val epgStatusMessage: String? = null,
    val epgLoadedCount: Int = 0,
    val epgTotalCount: Int = 0,
    val syncProgress: Float = 0f,
    val syncMessage: String? = null,
    val isSyncing: Boolean = false,
    val isEpgLoading: Boolean = false,
    val settingsStatusMessage: String? = null,
    val isLoading: Boolean = true,
    val loadingMessage: String = "Authorising…",
    val isEpgSyncing: Boolean = false,
    val epgSyncProgress: Float = 0f,
    val epgHoursToFetch: Int = 24,
    val syncPhase: String = "Initializing",
    val errorMessage: String? = null,
    val epgLookaheadHours: Int = 24,
    val isSidebarFocused: Boolean = false,
    
    val lastSyncTimestamp: Long = 0L,
    
    // Scroll indices and sort orders
    val liveCategoryScrollIndex: Int = 0,
    val liveChannelScrollIndex: Int = 0,
    val vodCategoryScrollIndex: Int = 0,
    val vodItemScrollIndex: Int = 0,
    val seriesCategoryScrollIndex: Int = 0,
    val seriesItemScrollIndex: Int = 0,
    val vodSortOrder: ContentSortOrder = ContentSortOrder.RECENTLY_ADDED,
    val seriesSortOrder: ContentSortOrder = ContentSortOrder.RECENTLY_ADDED,
    val epgCategoryScrollIndex: Int = 0,
    val selectedEpgCategoryId: String = "all",
    
    // Player state
    val playbackUrl: String? = null,
    val playerAspectRatio: AspectRatio = AspectRatio.SIXTEEN_NINE,
    val currentTimeMs: Long = 0,
    val playbackPositionMs: Long = 0,
    val playbackDurationMs: Long = 0,
    val isPlaying: Boolean = true,
    val audioTracks: List<PlayerMediaTrack> = emptyList(),
    val subtitleTracks: List<PlayerMediaTrack> = emptyList(),
    val selectedAudioTrackId: Int? = null,
    val selectedSubtitleTrackId: Int? = null,
    val technicalInfo: PlayerTechnicalInfo? = null,
    
    // EPG Detail
    val selectedEpgChannelId: String? = null,
    val epgDetailProgrammes: List<LiveProgramme> = emptyList(),
    val isEpgModalVisible: Boolean = false,
    
    // Search
    val searchResults: SearchResults = SearchResults(),
    
    // Category management
    val manageLiveCategories: List<LiveCategory> = emptyList(),
    val manageVodCategories: List<VodCategory> = emptyList(),
    val manageSeriesCategories: List<SeriesCategory> = emptyList(),
    
    // Downloads
    val downloads: Map<String, DownloadItem> = emptyMap(),
    val downloadQueue: List<String> = emptyList(),
    val isConnectionLimitWarningNeeded: Boolean = false
)
