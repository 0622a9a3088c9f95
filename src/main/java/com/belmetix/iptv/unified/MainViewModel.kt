/*
 * The one state holder for all screens. Every screen reads a single AppState from `state`, and
 * each user action is a method here that changes `_state` at once and often starts background work
 * through launchIo. setDatabase keeps the database and a DownloadManager, then either restores a
 * saved session and runs bootstrapContent or opens the access gate and polls for an activation
 * code. bootstrapContent fills settings, categories, favourites and first pages, then may start
 * syncAll and syncEpgInternal. The Job fields cancel or block overlapping loads, and the helper
 * functions receive this model and write `_state` themselves.
 */
package com.belmetix.iptv.unified

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belmetix.iptv.unified.db.AppAccessStore
import com.belmetix.iptv.unified.db.LiveProgrammeEntity
import com.belmetix.iptv.unified.db.TvDatabase
import com.belmetix.iptv.unified.db.toEntity
import com.belmetix.iptv.unified.db.toModel
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.cancellation.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Page size of the VOD and series grids. */
const val PAGING_LIMIT = 50

/**
 * Returns the time left before stopMillis as text. For example, 125 minutes left gives "2h 5m
 * left", and 45 minutes gives "45m left".
 */
fun formatRemaining(stopMillis: Long): String {
    val diff = stopMillis - PlatformUtils.currentTimeMillis()
    if (diff <= 0) return "Ending now"
    // Integer division cuts off the seconds, so 59,999 ms left shows as "0m left" and not as
    // "Ending now".
    val minutes = diff / 60000
    return if (minutes < 60) "${minutes}m left" else "${minutes / 60}h ${minutes % 60}m left"
}

/**
 * The one model behind every screen. Its members hand on to the helper files that hold the logic
 * (Sync*, Load*, Toggle*, SelectSeries, ...); work that touches the database or the network runs on
 * Dispatchers.IO.
 */
class MainViewModel(val appAccessStore: AppAccessStore) : ViewModel() {
    internal val _state = MutableStateFlow(AppState())
    val state: StateFlow<AppState> = _state.asStateFlow()

    /**
     * Does all the provider network work here: loadLive, syncLive/syncVod/syncSeries,
     * loadAccountInfo and loadEpg.
     */
    val repository = LiveRepository()
    val appAccessRepository = AppAccessRepository()

    /**
     * Null until setDatabase. Nearly every action returns early while it is null.
     */
    private var db: TvDatabase? = null
    /**
     * Created by attachDatabase. While it is null, enqueueDownload and cancelDownload do nothing.
     */
    private var downloadManager: DownloadManager? = null

    /** Ids cancelled or deleted by the user; DownloadsCollector drops later updates for them. */
    internal val cancelledDownloadIds: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /**
     * accessJob is cancelled by a new code request or signOut, and cancelling it also stops its
     * polling. epgLoadJob is cancelled when a new guide category is picked and blocks loadMoreEpg
     * while it runs. vodPageJob/seriesPageJob are cancelled on a restart and block appends.
     * searchJob is cancelled on every keystroke. epgSyncJob blocks the manual refreshes.
     */
    private var accessJob: Job? = null
    private var epgLoadJob: Job? = null
    private var vodPageJob: Job? = null
    private var seriesPageJob: Job? = null
    private var searchJob: Job? = null
    private var epgSyncJob: Job? = null

    init {
        // currentTimeMs is the clock the guide screens read (the programme on air, the grid's
        // start hour); it ticks every 30 s.
        viewModelScope.launch {
            while (isActive) {
                _state.update { it.copy(currentTimeMs = PlatformUtils.currentTimeMillis()) }
                // The ticker runs in viewModelScope, so it ends when the model is cleared. Between
                // ticks, currentTimeMs can trail the real time by up to 30 s.
                delay(30_000)
            }
        }
    }

    /**
     * The block's receiver is the new coroutine's scope, which is why callers write
     * this@MainViewModel when they pass the model to a helper.
     */
    private fun launchIo(block: suspend CoroutineScope.() -> Unit): Job =
        viewModelScope.launch(Dispatchers.IO, block = block)

    // ---------------------------------------------------------------------------------------
    // Start, access gate, bootstrap
    // ---------------------------------------------------------------------------------------

    /** Keeps the database, starts the download manager, then routes: a saved session → bootstrap, none → AccessGate. */
    fun setDatabase(database: TvDatabase) {
        // The same instance a second time returns here, so it starts no second download collector
        // and does not route or bootstrap again.
        if (!attachDatabase(database)) return
        launchIo {
            // A null result means no stored session, so the gate is shown and a new code is
            // requested.
            val session = ExistingSessionCoroutine(appAccessStore)()
            if (session != null) {
                _state.update { it.copy(appAccessSession = session) }
                bootstrapContent()
            } else {
                _state.update { it.copy(currentScreen = AppScreen.AccessGate) }
                requestAppAccessCode()
            }
        }
    }

    /** Keeps the database and starts the download manager over it; false when it is already kept. */
    internal fun attachDatabase(database: TvDatabase): Boolean {
        // Compared by identity (===). A different TvDatabase instance replaces the kept one and
        // gets its own DownloadManager.
        if (db === database) return false
        db = database
        val manager = DownloadManager(database)
        downloadManager = manager
        // Collects for the life of viewModelScope. DownloadsCollector gets the model so it can
        // write state.downloads and check cancelledDownloadIds.
        launchIo { manager.downloadUpdates.collect(DownloadsCollector(this@MainViewModel)) }
        return true
    }

    fun requestAppAccessCode() {
        // Only one code is requested and polled at a time. Cancelling the old job also ends its
        // pollAppAccess loop.
        accessJob?.cancel()
        accessJob = launchIo {
            // The old code and its expiry are cleared first, so the gate shows no stale code while
            // the new request runs.
            _state.update {
                it.copy(
                    isLoading = true,
                    errorMessage = null,
                    appAccessStatusMessage = null,
                    appAccessCode = null,
                    appAccessCodeExpiresAt = null,
                )
            }
            try {
                val deviceId = appAccessStore.ensureDeviceId()
                val response = appAccessRepository.createDeviceCode(deviceId)
                _state.update {
                    it.copy(
                        appAccessCode = response.code,
                        appAccessCodeExpiresAt = response.expiresAt,
                        isAppAccessPolling = true,
                        isLoading = false,
                    )
                }
                // Suspends inside accessJob, so cancelling that job (a new request or signOut)
                // also ends the polling.
                pollAppAccess(response.code, deviceId, appAccessStore)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update {
                    it.copy(
                        errorMessage = e.message ?: "Unable to request an activation code.",
                        isAppAccessPolling = false,
                        isLoading = false,
                    )
                }
            }
        }
    }

    /** Clears the stored session and the whole state, then asks for a new code at the gate. */
    fun signOut() {
        // Cancelled before the session is cleared, so the running poll for the old code stops.
        accessJob?.cancel()
        appAccessStore.clearSession()
        // A fresh AppState drops everything: provider, lists, downloads and selections. Only
        // currentTimeMs is carried over, so the clock value survives until the next 30 s tick.
        _state.update { AppState(currentScreen = AppScreen.AccessGate, currentTimeMs = it.currentTimeMs) }
        requestAppAccessCode()
    }

    /**
     * Loads what the screens need from the database: no active provider leads to ProviderSetup,
     * otherwise Live TV. The guide check and the auto-refreshes then run in the background.
     */
    suspend fun bootstrapContent() {
        // Does nothing before setDatabase.
        val db = db ?: return
        _state.update { it.copy(isLoading = true, loadingMessage = "Loading library…", errorMessage = null) }
        // Loaded first because the auto-refresh checks at the end read tvSettings.
        val settings = loadTvSettings(db)
        _state.update { it.copy(tvSettings = settings) }
        loadSavedPlaylists(db)
        // Downloads are loaded before the provider check, so they are in state even when the user
        // lands on ProviderSetup.
        LoadDownloadsAction(db, this).run()
        val active = ActiveProviderLoader(db).run()
        if (active == null) {
            // Returns early, so categories, favourites, pages and the background syncs are all
            // skipped until a provider is connected.
            _state.update { it.copy(provider = null, currentScreen = AppScreen.ProviderSetup, isLoading = false) }
            return
        }
        // ProviderType.valueOf throws IllegalArgumentException when the stored type text matches
        // no constant name exactly.
        val provider = ProviderConfig(
            active.id, active.name, active.serverUrl, active.username, active.password,
            ProviderType.valueOf(active.type), true
        )
        _state.update { it.copy(provider = provider) }
        // Unpacked in the loader's order: movies, series, live.
        val (vodCategories, seriesCategories, liveCategories) = BootstrapCategoriesLoader(db).load()
        publishLiveCategories(liveCategories)
        publishVodCategories(vodCategories)
        publishSeriesCategories(seriesCategories)
        val (favVod, favSeries) = BootstrapFavoritesLoader(db).load()
        _state.update { it.copy(favoriteVodIds = favVod, favoriteSeriesIds = favSeries) }
        loadFavorites(db)
        reloadVisibleContent(db)
        // Live TV opens with what the database already holds, before the network work started
        // below.
        _state.update { it.copy(currentScreen = AppScreen.LiveBrowser, isLoading = false) }
        // Runs on its own. refreshAccountInfo ignores any failure, so this never delays the guide
        // check or the syncs.
        launchIo { refreshAccountInfo(provider) }
        launchIo {
            EpgEmptyCheck(db, this@MainViewModel, provider).run()
            // Taken once. For example, with a 24 h interval and a last sync 25 h ago the sync
            // runs; 23 h ago it does not. A last sync time of 0 always passes.
            val now = PlatformUtils.currentTimeMillis()
            val current = _state.value.tvSettings
            if (current.autoRefreshPlaylist && now - current.lastPlaylistSyncTime >= current.playlistRefreshInterval.millis) {
                syncAll(provider)
            }
            // Read again because syncAll saves lastPlaylistSyncTime. The EPG test still uses the
            // `now` taken before the playlist sync.
            val afterSync = _state.value.tvSettings
            if (afterSync.autoRefreshEpg && now - afterSync.lastEpgSyncTime >= afterSync.epgRefreshInterval.millis) {
                syncEpgInternal(provider)
            }
        }
    }

    private suspend fun refreshAccountInfo(provider: ProviderConfig) {
        // runCatching turns any throw into null, so a failure leaves the previous accountInfo in
        // place.
        val info = runCatching { RefreshAccountInfoRequest(this, provider)() }.getOrNull() ?: return
        _state.update { it.copy(accountInfo = info) }
    }

    /** The 12 stored settings back into TvSettings; a missing or unreadable row keeps the default. */
    private suspend fun loadTvSettings(db: TvDatabase): TvSettings {
        // Defaults come from the current state, so a setting with no row, or one that does not
        // parse, keeps whatever state already holds.
        val d = _state.value.tvSettings
        // Booleans use toBooleanStrictOrNull, so only "true" and "false" (case-sensitive) count
        // and "1" falls back. Enum settings need an exact constant name. A blank external path
        // becomes null and then falls back to the default.
        return d.copy(
            autoRefreshPlaylist = AutoRefreshPlaylistSettingLoader(db).load()?.value?.toBooleanStrictOrNull() ?: d.autoRefreshPlaylist,
            playlistRefreshInterval = RefreshInterval.fromKey(PlaylistIntervalKeyLoader(db).load()?.value) ?: d.playlistRefreshInterval,
            autoRefreshEpg = db.loadSettingsAutoRefreshEpg()?.value?.toBooleanStrictOrNull() ?: d.autoRefreshEpg,
            epgRefreshInterval = RefreshInterval.fromKey(EpgIntervalKeyLoader(db).load()?.value) ?: d.epgRefreshInterval,
            lastPlaylistSyncTime = LastPlaylistSyncTimeLoader(db).load()?.value?.toLongOrNull() ?: d.lastPlaylistSyncTime,
            lastEpgSyncTime = LastEpgSyncTimeLoader(db).load()?.value?.toLongOrNull() ?: d.lastEpgSyncTime,
            downloadLocation = DownloadLocationSettingLoader(db).load()?.value
                ?.let { v -> DownloadLocation.entries.firstOrNull { it.name == v } } ?: d.downloadLocation,
            externalDownloadPath = ExternalDownloadPathLoader(db).load()?.value?.ifBlank { null } ?: d.externalDownloadPath,
            warnOnCellularDownload = loadWarnOnCellular(db)?.value?.toBooleanStrictOrNull() ?: d.warnOnCellularDownload,
            playerEngine = PlayerEngineLoader(db).load()?.value
                ?.let { v -> PlayerEngine.entries.firstOrNull { it.name == v } } ?: d.playerEngine,
            useHardwareAcceleration = UseHwLoader(db).load()?.value?.toBooleanStrictOrNull() ?: d.useHardwareAcceleration,
            playbackBufferSizeMs = BufferSizeSettingLoader(db).load()?.value?.toIntOrNull() ?: d.playbackBufferSizeMs,
        )
    }

    /** First pages of the three browsers for their current categories. */
    private suspend fun reloadVisibleContent(db: TvDatabase) {
        // A single snapshot, so all three loads use the categories and sort orders as they were at
        // this moment.
        val s = _state.value
        loadPagedChannels(true, s.selectedCategoryId, db)
        loadPagedVodItems(true, s.selectedVodCategoryId, db, s.vodSortOrder)
        loadPagedSeriesItems(true, s.selectedSeriesCategoryId, db, s.seriesSortOrder)
    }

    // ---------------------------------------------------------------------------------------
    // Provider, catalogue sync, guide sync
    // ---------------------------------------------------------------------------------------

    fun onConnectProvider(server: String, user: String, pass: String, name: String, type: ProviderType) {
        // Server and username are trimmed, but the password is kept exactly as typed.
        val url = server.trim()
        val username = user.trim()
        // M3U needs only the URL; Xtream also needs username and password. For example, an M3U
        // entry with a blank username passes.
        if (url.isBlank() || (type == ProviderType.XTREAM && (username.isBlank() || pass.isBlank()))) {
            _state.update {
                it.copy(errorMessage = if (type == ProviderType.M3U) "Please enter the playlist URL." else "Please fill in server, username and password.")
            }
            return
        }
        launchIo {
            // No database means nothing happens, and the loading flag has not been set yet.
            val db = db ?: return@launchIo
            val provider = ProviderConfig(
                id = url + "_" + username,
                name = name.trim().ifBlank { url },
                serverUrl = url,
                username = username,
                password = pass,
                type = type,
                isActive = true,
            )
            _state.update { it.copy(isLoading = true, loadingMessage = "Connecting…", errorMessage = null) }
            // The entry is checked before anything is saved or wiped: Xtream credentials through
            // the account call (auth 0 → "Invalid provider credentials"), an M3U URL by loading it.
            val info = try {
                // The M3U playlist result is thrown away here; it only proves the URL loads. The
                // account call below runs for both types.
                if (type == ProviderType.M3U) repository.loadLive(provider)
                repository.loadAccountInfo(provider)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(isLoading = false, errorMessage = e.message ?: "Unable to connect.") }
                return@launchIo
            }
            // The provider is stored only after the checks above succeed, so a failed connect
            // changes nothing in the database.
            connectProvider(db, provider.serverUrl, provider.username, provider.name, provider.password, type)
            loadSavedPlaylists(db)
            // Every category selection goes back to "all", so no selection points at a category of
            // the previous catalogue.
            _state.update {
                it.copy(
                    provider = provider,
                    accountInfo = info,
                    isLoading = false,
                    currentScreen = AppScreen.LiveBrowser,
                    returnScreen = null,
                    selectedCategoryId = "all",
                    selectedVodCategoryId = "all",
                    selectedSeriesCategoryId = "all",
                    selectedEpgCategoryId = "all",
                    visibleEpgGuides = emptyList(),
                )
            }
            // The catalogue comes first, because syncEpgInternal reads the live channels that
            // syncAll has just written.
            syncAll(provider)
            syncEpgInternal(provider)
        }
    }

    /**
     * Live, movie and series catalogue of the provider into the database, with progress in
     * syncProgress/syncMessage; an M3U provider has only live channels (LiveRepository.loadLive).
     */
    suspend fun syncAll(provider: ProviderConfig) {
        val db = db ?: return
        // Progress steps through 0.05 (live), 0.4 (movies, up to 0.6 inside
        // SyncPlaylistMoviesStep), 0.7 (series), 0.9 (finishing) and 1.
        _state.update { it.copy(isSyncing = true, syncProgress = 0.05f, syncMessage = "Synchronizing Live TV…", errorMessage = null) }
        try {
            // A mutable Int box shared by the batch callbacks, so the count keeps growing across
            // batches.
            val liveCount = Ref.IntRef()
            if (provider.type == ProviderType.M3U) {
                // An M3U playlist is loaded whole, then written in chunks of 1,000. For example,
                // 2,500 channels become writes of 1,000, 1,000 and 500.
                val (categories, channels) = repository.loadLive(provider)
                syncLiveCategories(db, categories.map { it.toEntity() }, this)
                channels.chunked(1_000).forEach { syncLiveChannels(it, liveCount, db, this) }
            } else {
                // Xtream data arrives through callbacks: categories first, then channel batches as
                // they are parsed.
                repository.syncLive(
                    provider,
                    onCategories = { syncLiveCategories(db, it.map { c -> c.toEntity() }, this) },
                    onChannelsBatch = { syncLiveChannels(it, liveCount, db, this) },
                )
                _state.update { it.copy(syncProgress = 0.4f, syncMessage = "Synchronizing Movies…") }
                val moviesStep = SyncPlaylistMoviesStep(Ref.IntRef(), db, this)
                repository.syncVod(
                    provider,
                    onCategories = { syncVodCategories(db, it.map { c -> c.toEntity() }, this) },
                    onItemsBatch = { moviesStep(it) },
                )
                _state.update { it.copy(syncProgress = 0.7f, syncMessage = "Synchronizing Series…") }
                val seriesCount = Ref.IntRef()
                repository.syncSeries(
                    provider,
                    onCategories = { syncSeriesCategories(db, it.map { c -> c.toEntity() }, this) },
                    onItemsBatch = { syncSeriesItems(it, seriesCount, db, this) },
                )
            }
            _state.update { it.copy(syncProgress = 0.9f, syncMessage = "Finishing…") }
            // Re-reads the category lists of all three content types from what the sync wrote.
            ContentType.entries.forEach { refreshCategories(it) }
            loadFavorites(db)
            loadVodFavorites(db)
            loadSeriesFavorites(db)
            reloadVisibleContent(db)
            // Stored only on success, so a failed or cancelled sync lets the auto-refresh run
            // again at the next bootstrap.
            saveSettings(_state.value.tvSettings.copy(lastPlaylistSyncTime = PlatformUtils.currentTimeMillis()))
            _state.update { it.copy(isSyncing = false, syncProgress = 1f, syncMessage = "Library up to date", lastSyncTimestamp = PlatformUtils.currentTimeMillis()) }
        } catch (e: CancellationException) {
            // A cancel clears only the flag; syncMessage keeps its last step.
            _state.update { it.copy(isSyncing = false) }
            throw e
        } catch (e: Exception) {
            Logger.e("MainViewModel", "Sync failed: ${e.message}", e)
            // syncProgress stays at the value of the step that failed.
            _state.update { it.copy(isSyncing = false, syncMessage = "Sync failed", errorMessage = e.message ?: "Sync failed") }
        }
    }

    /**
     * XMLTV guide of the provider: programmes into live_programmes in batches, now/next back onto
     * live_channels, progress in the epg* fields, the sync time saved.
     */
    suspend fun syncEpgInternal(provider: ProviderConfig) {
        val db = db ?: return
        // All guide counters are reset, so the progress starts from zero even after an earlier
        // sync.
        _state.update { it.copy(isEpgSyncing = true, epgSyncProgress = 0f, epgLoadedCount = 0, epgTotalCount = 0, epgStatusMessage = "Updating guide…") }
        try {
            // Reads the channels from the database, so it relies on a finished catalogue sync.
            // With no channels, loadEpg gets an empty list.
            val channels = db.dao().getAllLiveChannels().map { it.toModel() }
            db.dao().clearOldProgrammes(PlatformUtils.currentTimeMillis())
            val updated = repository.loadEpg(
                provider,
                channels,
                onProgrammesParsed = { db.upsertSyncEpgProgrammes(it) },
                onProgress = { loaded, total ->
                    _state.update {
                        it.copy(
                            epgLoadedCount = loaded,
                            epgTotalCount = total,
                            epgSyncProgress = if (total > 0) loaded.toFloat() / total else 0f,
                        )
                    }
                },
            )
            // loadEpg hands back the channels with the data taken from the guide, and they are
            // written back over live_channels.
            db.dao().upsertLiveChannels(updated.map { it.toEntity() })
            saveSettings(_state.value.tvSettings.copy(lastEpgSyncTime = PlatformUtils.currentTimeMillis()))
            // The first channel page is reloaded so the browser shows the new now/next.
            loadPagedChannels(true, _state.value.selectedCategoryId, db)
            _state.update { it.copy(epgStatusMessage = "Guide updated") }
        } finally {
            // Runs on success, failure or cancel. epgStatusMessage only becomes "Guide updated" on
            // success, and a throw still reaches the caller.
            _state.update { it.copy(isEpgSyncing = false, epgSyncProgress = 1f) }
        }
    }

    fun onRefreshPlaylist() {
        // Does nothing until a provider is connected.
        val provider = _state.value.provider ?: return
        launchIo { syncAll(provider) }
    }

    fun onRefreshEpg() {
        val provider = _state.value.provider ?: return
        // A press is ignored while a refresh started here or by onRefreshAll is still running.
        // Syncs started by bootstrap or connect are not kept in epgSyncJob.
        if (epgSyncJob?.isActive == true) return
        epgSyncJob = launchIo { syncEpgInternal(provider) }
    }

    fun onRefreshAll() {
        val provider = _state.value.provider ?: return
        if (epgSyncJob?.isActive == true) return
        // Shares epgSyncJob with onRefreshEpg, so each one blocks the other.
        epgSyncJob = launchIo {
            syncAll(provider)
            syncEpgInternal(provider)
        }
    }

    // ---------------------------------------------------------------------------------------
    // Categories
    // ---------------------------------------------------------------------------------------

    /** "all", "favorites" and "recent" are the model's own entries, not provider categories. */
    fun isSpecialCategory(category: Category): Boolean = category.id in SPECIAL_CATEGORY_IDS

    /**
     * Re-reads one type's categories in sortOrder: the browsers get All, Favorites and the visible
     * ones; category management gets every provider category, hidden ones included.
     */
    suspend fun refreshCategories(type: ContentType) {
        // Does nothing before setDatabase.
        val db = db ?: return
        when (type) {
            ContentType.LIVE -> publishLiveCategories(db.dao().getLiveCategories().map { it.toModel() })
            ContentType.VOD -> publishVodCategories(db.dao().getVodCategories().map { it.toModel() })
            ContentType.SERIES -> publishSeriesCategories(db.dao().getSeriesCategories().map { it.toModel() })
        }
    }

    private fun publishLiveCategories(all: List<LiveCategory>) {
        // Sorted first, then any stored row whose id is "all", "favorites" or "recent" is dropped,
        // so the built-in entries never appear twice. The manage list keeps hidden categories; the
        // browser list does not.
        val provider = all.sortedBy { it.sortOrder }.filter { !isSpecialCategory(it) }
        _state.update {
            it.copy(
                categories = listOf(LiveCategory("all", "All Channels"), LiveCategory("favorites", "Favorites")) + provider.filter { c -> !c.isHidden },
                manageLiveCategories = provider,
            )
        }
    }

    private fun publishVodCategories(all: List<VodCategory>) {
        // Same shape as publishLiveCategories, with the movie labels.
        val provider = all.sortedBy { it.sortOrder }.filter { !isSpecialCategory(it) }
        _state.update {
            it.copy(
                vodCategories = listOf(VodCategory("all", "All Movies"), VodCategory("favorites", "Favorites")) + provider.filter { c -> !c.isHidden },
                manageVodCategories = provider,
            )
        }
    }

    private fun publishSeriesCategories(all: List<SeriesCategory>) {
        // Same shape as publishLiveCategories, with the series labels.
        val provider = all.sortedBy { it.sortOrder }.filter { !isSpecialCategory(it) }
        _state.update {
            it.copy(
                seriesCategories = listOf(SeriesCategory("all", "All Series"), SeriesCategory("favorites", "Favorites")) + provider.filter { c -> !c.isHidden },
                manageSeriesCategories = provider,
            )
        }
    }

    fun onMoveCategory(type: ContentType, id: String, moveUp: Boolean) {
        val db = db ?: return
        // moveCategory gets the model so it can publish the new order.
        launchIo { moveCategory(type, db, moveUp, id, this@MainViewModel) }
    }

    fun onMoveCategoryToTop(type: ContentType, id: String) {
        val db = db ?: return
        launchIo { moveCategoryToTop(type, db, id) }
    }

    fun onToggleCategoryVisibility(type: ContentType, id: String) {
        val db = db ?: return
        launchIo { toggleCategoryVisibility(type, db, id) }
    }

    // ---------------------------------------------------------------------------------------
    // Navigation and focus
    // ---------------------------------------------------------------------------------------

    /** Opens a screen; the one left becomes returnScreen for onBack. */
    fun onNavigate(screen: AppScreen) {
        _state.update {
            // Opening the screen already shown changes nothing, so returnScreen never ends up
            // pointing at the current screen through this path.
            if (it.currentScreen == screen) it else it.copy(returnScreen = it.currentScreen, currentScreen = screen)
        }
    }

    /** A top-level screen from the sidebar or the bottom bar. */
    fun onSidebarSelect(screen: AppScreen) {
        // returnScreen is cleared, so back from a sidebar screen goes to its parent (Live TV) and
        // not to the previous screen.
        _state.update { it.copy(currentScreen = screen, returnScreen = null, currentNavArea = NavigationArea.SIDEBAR) }
        val s = _state.value
        // The guide grid is filled the first time it is opened. After that, the loaded guides
        // stay.
        if (screen == AppScreen.EpgBrowser && s.visibleEpgGuides.isEmpty()) onEpgCategorySelected(s.selectedEpgCategoryId)
    }

    /** Back to returnScreen, else to the parent of the current screen. */
    fun onBack() {
        _state.update { s ->
            val target = s.returnScreen?.takeIf { it != s.currentScreen } ?: parentOf(s) ?: return@update s
            // Going back also hides the guide modal.
            s.copy(currentScreen = target, returnScreen = null, isEpgModalVisible = false)
        }
    }

    /**
     * Returns null for Live TV and for any screen not listed, so back does nothing there.
     * ProviderSetup has no parent until a provider exists, so first-run setup cannot be left.
     */
    private fun parentOf(s: AppState): AppScreen? = when (val screen = s.currentScreen) {
        is AppScreen.LivePlayer -> AppScreen.LiveBrowser
        is AppScreen.VodPlayer -> AppScreen.VodDetails(screen.vodId)
        is AppScreen.VodDetails -> AppScreen.VodBrowser
        is AppScreen.SeriesPlayer -> s.selectedSeriesId?.let { AppScreen.SeriesDetails(it) } ?: AppScreen.SeriesBrowser
        is AppScreen.SeriesDetails, is AppScreen.SeriesEpisodes -> AppScreen.SeriesBrowser
        AppScreen.ManageCategories -> AppScreen.Settings
        AppScreen.ProviderSetup -> if (s.provider != null) AppScreen.Settings else null
        AppScreen.VodBrowser, AppScreen.SeriesBrowser, AppScreen.EpgBrowser, AppScreen.Search,
        AppScreen.Settings, AppScreen.Downloads -> AppScreen.LiveBrowser
        else -> null
    }

    /**
     * True when the model used the back press: it closes the guide modal, hands focus back to the
     * sidebar, or goes back one screen. False on Live TV with the sidebar focused (App then does
     * its press-again-to-exit).
     */
    fun handleBackPressed(): Boolean {
        // Checked in order: modal, then focus, then navigation. For example, on Live TV with focus
        // in the channel list, the first press moves focus to the sidebar and the next one returns
        // false.
        val s = _state.value
        if (s.isEpgModalVisible) {
            closeEpgModal()
            return true
        }
        if (s.currentScreen == AppScreen.LiveBrowser && s.currentNavArea != NavigationArea.SIDEBAR) {
            _state.update { it.copy(currentNavArea = NavigationArea.SIDEBAR, pendingFocusAction = FocusAction.FOCUS_SIDEBAR) }
            return true
        }
        // Checked here because onBack returns nothing to tell whether it moved.
        if (s.returnScreen == null && parentOf(s) == null) return false
        onBack()
        return true
    }

    fun updateNavArea(area: NavigationArea) {
        // isSidebarFocused is kept in step with the area.
        _state.update { it.copy(currentNavArea = area, isSidebarFocused = area == NavigationArea.SIDEBAR) }
    }

    fun onMoveToCategories() {
        // pendingFocusAction asks the view to move focus once. consumeFocusAction resets it to
        // NONE so the request is not applied again.
        _state.update { it.copy(currentNavArea = NavigationArea.CATEGORIES, isSidebarFocused = false, pendingFocusAction = FocusAction.FOCUS_CATEGORIES) }
    }

    fun consumeFocusAction() {
        _state.update { it.copy(pendingFocusAction = FocusAction.NONE) }
    }

    /**
     * Only the three browsers keep a scroll index; any other screen leaves the state as it is.
     */
    fun updateScrollPosition(screen: AppScreen, index: Int) {
        _state.update {
            when (screen) {
                AppScreen.LiveBrowser -> it.copy(liveChannelScrollIndex = index)
                AppScreen.VodBrowser -> it.copy(vodItemScrollIndex = index)
                AppScreen.SeriesBrowser -> it.copy(seriesItemScrollIndex = index)
                else -> it
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // Live TV and guide
    // ---------------------------------------------------------------------------------------

    fun onCategorySelected(categoryId: String) {
        val db = db ?: return
        // The selection is shown at once, and the first page of channels loads in the background.
        _state.update { it.copy(selectedCategoryId = categoryId) }
        launchIo { loadPagedChannels(true, categoryId, db) }
    }

    fun onChannelPlay(channelId: String) {
        playChannel(channelId)
    }

    /** Plays a channel: the one playing before becomes previousChannelId; its guide is loaded for the player. */
    private fun playChannel(channelId: String) {
        // previousChannelId changes only when a different channel starts. For example, playing A
        // and then B makes it A; playing B again keeps it A, so the last-channel key still works.
        _state.update {
            val fromPlayer = it.currentScreen is AppScreen.LivePlayer
            it.copy(
                previousChannelId = if (it.selectedChannelId != channelId) it.selectedChannelId else it.previousChannelId,
                selectedChannelId = channelId,
                currentScreen = AppScreen.LivePlayer(channelId),
                returnScreen = if (fromPlayer) it.returnScreen else it.currentScreen,
                isPlaying = true,
            )
        }
        // Without a database the player still opens; only the guide load is skipped.
        val db = db ?: return
        launchIo {
            val now = PlatformUtils.currentTimeMillis()
            val channel = findChannel(channelId) ?: return@launchIo
            // The window runs from 3 h before now to 24 h after. For example, now 20:00 gives
            // 17:00 today to 20:00 tomorrow.
            val programmes = db.dao().getProgrammesForChannel(channelId, now - 3 * HOUR_MS, now + 24 * HOUR_MS)
                .map { it.toModel() }
                .sortedBy { it.startMillis }
            // Replaces the list with a single guide for the channel now playing.
            _state.update { it.copy(visibleLiveEpgGuides = listOf(LiveChannelGuide(channel, programmes))) }
        }
    }

    private suspend fun findChannel(channelId: String): LiveChannel? {
        val s = _state.value
        // Searched in order: channel list, search results, guide grid. Only then does it read
        // every live channel from the database.
        return s.visibleChannels.firstOrNull { it.id == channelId }
            ?: s.searchResults.channels.firstOrNull { it.id == channelId }
            ?: s.visibleEpgGuides.firstOrNull { it.channel.id == channelId }?.channel
            ?: db?.dao()?.getAllLiveChannels()?.firstOrNull { it.id == channelId }?.toModel()
    }

    private fun stepChannel(step: Int) {
        val s = _state.value
        val list = s.visibleChannels
        if (list.isEmpty()) return
        val idx = list.indexOfFirst { it.id == s.selectedChannelId }
        // floorMod wraps both ways. For example, with 5 channels, index 0 and step -1 gives 4, and
        // index 4 and step 1 gives 0. A channel not in the list starts at the first one.
        val next = if (idx < 0) 0 else Math.floorMod(idx + step, list.size)
        playChannel(list[next].id)
    }

    fun onNextChannel() = stepChannel(1)

    fun onPreviousChannel() = stepChannel(-1)

    /** Back to the channel played before this one (the last-channel key). */
    fun onCycleChannel() {
        // Does nothing when no other channel has been played yet.
        val previous = _state.value.previousChannelId ?: return
        playChannel(previous)
    }

    fun onChannelPlayExternal(channelId: String) {
        launchIo {
            val channel = findChannel(channelId) ?: return@launchIo
            PlatformUtils.openExternalPlayer(channel.streamUrl)
        }
    }

    fun selectChannelForPreview(channelId: String) {
        // Preview and focus are set at once; the 12 h guide follows.
        _state.update { it.copy(previewChannelId = channelId, focusedChannelId = channelId) }
        val db = db ?: return
        launchIo {
            val now = PlatformUtils.currentTimeMillis()
            val programmes = ProgrammesForChannelQuery(db, channelId, now, now + 12 * HOUR_MS).invoke()
                .sortedWith(PreviewProgrammeStartComparator())
                .map { it.toModel() }
            // The result is dropped if another channel was previewed in the meantime. For example,
            // quick moves A→B mean a late result for A is ignored.
            _state.update { if (it.previewChannelId == channelId) it.copy(previewChannelEpg = programmes) else it }
        }
    }

    /** The channel EPG modal: this channel's programmes from now on, in start order. */
    fun showChannelEpg(channelId: String) {
        // The modal opens at once with an empty list, which the query then fills.
        _state.update { it.copy(selectedEpgChannelId = channelId, epgDetailProgrammes = emptyList(), isEpgModalVisible = true) }
        val db = db ?: return
        launchIo {
            val now = PlatformUtils.currentTimeMillis()
            // Covers seven days from now.
            val programmes = EpgProgrammesQuery(db, channelId, now, now + 7 * 24 * HOUR_MS)()
                .sortedWith(EpgProgrammeStartComparator())
                .map { it.toModel() }
            // As in the preview, a late result for a channel no longer shown is dropped.
            _state.update { if (it.selectedEpgChannelId == channelId) it.copy(epgDetailProgrammes = programmes) else it }
        }
    }

    fun closeEpgModal() {
        _state.update { it.copy(isEpgModalVisible = false) }
    }

    /** The guide grid for a category, from the top of the current hour over epgHoursToFetch hours. */
    fun onEpgCategorySelected(categoryId: String) {
        // The hours go back to epgLookaheadHours, so any widening done by loadMoreEpg starts over
        // for the new category.
        _state.update { it.copy(selectedEpgCategoryId = categoryId, epgHoursToFetch = it.epgLookaheadHours) }
        epgLoadJob?.cancel()
        epgLoadJob = launchIo { loadEpgGuides(categoryId) }
    }

    /** Widens the grid by a day. Calls while a load runs add nothing (the grid calls this on every scroll step past 80 %). */
    fun loadMoreEpg() {
        if (epgLoadJob?.isActive == true) return
        // For example, a 24 h lookahead grows to 48 h on the first call and to 72 h on the next.
        _state.update { it.copy(epgHoursToFetch = it.epgHoursToFetch + 24) }
        epgLoadJob = launchIo { loadEpgGuides(_state.value.selectedEpgCategoryId) }
    }

    private suspend fun loadEpgGuides(categoryId: String) {
        val db = db ?: return
        _state.update { it.copy(isEpgLoading = true) }
        try {
            // Rounds down to a whole hour since the epoch. For example, 20:47:10 becomes 20:00:00.
            val from = (PlatformUtils.currentTimeMillis() / HOUR_MS) * HOUR_MS
            val until = from + _state.value.epgHoursToFetch * HOUR_MS
            val channels = loadEpgChannels(categoryId, db).map { it.toModel() }
            // Channel ids are queried EPG_CHUNK at a time. For example, 1,200 channels take
            // queries of 500, 500 and 200, and the results are then grouped per channel.
            val programmes = channels.map { it.id }.chunked(EPG_CHUNK)
                .flatMap { chunk -> LoadEpgBatch(db, chunk, from, until).run() }
                .groupBy { it.channelId }
            // Keeps the channel order and gives every channel a guide, with an empty programme
            // list when nothing was found.
            val guides = channels.map { channel ->
                LiveChannelGuide(
                    channel,
                    programmes[channel.id].orEmpty().sortedWith(StartMillisComparator<LiveProgrammeEntity>()).map { it.toModel() }
                )
            }
            _state.update { it.copy(visibleEpgGuides = guides) }
        } finally {
            // Runs on success, failure or cancel, so a cancelled load from onEpgCategorySelected
            // still clears the flag.
            _state.update { it.copy(isEpgLoading = false) }
        }
    }

    /** The guide of the channel playing, from state (loaded by onChannelPlay or the grid). */
    fun currentPlayerGuide(): LiveChannelGuide? {
        val s = _state.value
        // The channel of the LivePlayer screen wins; otherwise selectedChannelId is used. With
        // neither, the result is null.
        val channelId = (s.currentScreen as? AppScreen.LivePlayer)?.channelId ?: s.selectedChannelId ?: return null
        // The player's own guide is checked first, then the grid.
        return s.visibleLiveEpgGuides.firstOrNull { it.channel.id == channelId }
            ?: s.visibleEpgGuides.firstOrNull { it.channel.id == channelId }
    }

    // ---------------------------------------------------------------------------------------
    // Movies and series
    // ---------------------------------------------------------------------------------------

    fun onVodCategorySelected(categoryId: String) {
        _state.update { it.copy(selectedVodCategoryId = categoryId) }
        // next = true, so any running page load is cancelled and the category starts over.
        loadPagedVodItems(categoryId, next = true)
    }

    fun onVodSortOrderChanged(order: ContentSortOrder) {
        _state.update { it.copy(vodSortOrder = order) }
        loadPagedVodItems(_state.value.selectedVodCategoryId, next = true)
    }

    /**
     * next = true starts the category over at its first page; next = false appends the page after
     * the items shown (the grids' load-more). An append while a page loads, or with every item
     * shown, adds nothing.
     */
    fun loadPagedVodItems(categoryId: String, next: Boolean) {
        val db = db ?: return
        if (!next) {
            val s = _state.value
            // For example, with 100 items shown and a total of 100, the append does nothing.
            if (vodPageJob?.isActive == true || s.visibleVodItems.size >= s.vodItemsTotalCount) return
        } else {
            // A restart cancels the running load, so the latest category or sort always wins.
            vodPageJob?.cancel()
        }
        // The sort order is read when the coroutine runs, not when this method is called.
        vodPageJob = launchIo { loadPagedVodItems(next, categoryId, db, _state.value.vodSortOrder) }
    }

    fun onVodSelected(vodId: String) {
        val db = db ?: return
        // SelectVodItem gets the model so it can write the chosen item into state.
        launchIo { SelectVodItem(db, vodId, this@MainViewModel)() }
    }

    fun onSeriesCategorySelected(categoryId: String) {
        _state.update { it.copy(selectedSeriesCategoryId = categoryId) }
        loadPagedSeriesItems(categoryId, next = true)
    }

    fun onSeriesSortOrderChanged(order: ContentSortOrder) {
        _state.update { it.copy(seriesSortOrder = order) }
        loadPagedSeriesItems(_state.value.selectedSeriesCategoryId, next = true)
    }

    /** As loadPagedVodItems, for the series grid. */
    fun loadPagedSeriesItems(categoryId: String, next: Boolean) {
        val db = db ?: return
        if (!next) {
            val s = _state.value
            // Same rule as loadPagedVodItems.
            if (seriesPageJob?.isActive == true || s.visibleSeriesItems.size >= s.seriesItemsTotalCount) return
        } else {
            seriesPageJob?.cancel()
        }
        seriesPageJob = launchIo { loadPagedSeriesItems(next, categoryId, db, _state.value.seriesSortOrder) }
    }

    fun onSeriesSelected(seriesId: String) {
        val db = db ?: return
        launchIo { selectSeries(db, seriesId) }
    }

    fun onSeasonSelected(seasonNumber: Int) {
        val db = db ?: return
        // Does nothing when no series is selected.
        val seriesId = _state.value.selectedSeriesId ?: return
        launchIo { selectSeason(db, seriesId, seasonNumber) }
    }

    fun onVodPlay(vodId: String) {
        _state.update { it.copy(selectedVodItemId = vodId, isPlaying = true) }
        // onNavigate makes the current screen the returnScreen of the player.
        onNavigate(AppScreen.VodPlayer(vodId))
    }

    fun onEpisodePlay(seriesId: String, episodeId: String) {
        _state.update { s ->
            val episode = s.visibleSeriesEpisodes.firstOrNull { it.id == episodeId }
            s.copy(
                selectedSeriesEpisodeId = episodeId,
                selectedSeriesEpisode = episode ?: s.selectedSeriesEpisode?.takeIf { it.id == episodeId },
                selectedSeriesId = seriesId.ifBlank { null } ?: s.selectedSeriesId,
                isPlaying = true,
            )
        }
        onNavigate(AppScreen.SeriesPlayer(episodeId))
    }

    private suspend fun findVod(vodId: String): VodItem? {
        val s = _state.value
        // Searched in order: selected item, grid, search results, then the database by id.
        return s.selectedVodItem?.takeIf { it.id == vodId }
            ?: s.visibleVodItems.firstOrNull { it.id == vodId }
            ?: s.searchResults.vodItems.firstOrNull { it.id == vodId }
            ?: db?.dao()?.getVodItemById(vodId)?.toModel()
    }

    /**
     * Looks only in state, with no database read, so an episode not loaded there gives null.
     */
    private fun findEpisode(episodeId: String): SeriesEpisode? {
        val s = _state.value
        return s.visibleSeriesEpisodes.firstOrNull { it.id == episodeId }
            ?: s.selectedSeriesEpisode?.takeIf { it.id == episodeId }
    }

    /** A completed download plays from its file, anything else from the provider. */
    private fun playableUrl(id: String, streamUrl: String?): String? {
        val local = _state.value.downloads[id]
        // Only a completed download with a path plays from its file. Any other status uses the
        // provider URL, which may be null.
        if (local != null && local.status == DownloadStatus.COMPLETED && local.localPath != null) {
            return local.localPath.let { if (it.startsWith("/")) "file://$it" else it }
        }
        return streamUrl
    }

    fun onVodPlayExternal(vodId: String) {
        launchIo {
            // With no URL from either source, nothing opens.
            val url = playableUrl(vodId, findVod(vodId)?.streamUrl) ?: return@launchIo
            PlatformUtils.openExternalPlayer(url)
        }
    }

    fun onEpisodePlayExternal(episodeId: String) {
        val url = playableUrl(episodeId, findEpisode(episodeId)?.streamUrl) ?: return
        PlatformUtils.openExternalPlayer(url)
    }

    // ---------------------------------------------------------------------------------------
    // Favourites and search
    // ---------------------------------------------------------------------------------------

    fun onToggleFavoriteChannel(channelId: String) {
        val db = db ?: return
        // The toggle runs on IO and does nothing before setDatabase.
        launchIo { toggleFavoriteChannel(db, channelId) }
    }

    fun onToggleFavoriteVod(vodId: String) {
        val db = db ?: return
        launchIo { toggleFavoriteVod(db, vodId) }
    }

    fun onToggleFavoriteSeries(seriesId: String) {
        val db = db ?: return
        launchIo { toggleFavoriteSeries(db, seriesId) }
    }

    suspend fun loadFavorites() {
        // Does nothing before setDatabase.
        loadFavorites(db ?: return)
    }

    suspend fun loadVodFavorites() {
        loadVodFavorites(db ?: return)
    }

    suspend fun loadSeriesFavorites() {
        loadSeriesFavorites(db ?: return)
    }

    /** Searches after a short pause in typing; a blank query clears the results. */
    fun onSearch(query: String) {
        // The query is stored at once, so the field shows what was typed even before setDatabase.
        _state.update { it.copy(searchQuery = query) }
        // Cancelling during the 300 ms delay drops the earlier query. For example, "n", "ne",
        // "new" typed less than 300 ms apart search only "new".
        searchJob?.cancel()
        val db = db ?: return
        searchJob = launchIo {
            if (query.isBlank()) {
                // A blank query clears the results at once, with no delay.
                _state.update { it.copy(searchResults = SearchResults()) }
                return@launchIo
            }
            delay(300)
            searchContent(query, db)
        }
    }

    // ---------------------------------------------------------------------------------------
    // Playlists and settings
    // ---------------------------------------------------------------------------------------

    suspend fun loadSavedPlaylists() {
        loadSavedPlaylists(db ?: return)
    }

    fun onSwitchPlaylist(id: String) {
        val db = db ?: return
        launchIo {
            // The selections are reset before the switch, so no stale category or account info
            // shows meanwhile.
            _state.update {
                it.copy(
                    selectedVodCategoryId = "all",
                    selectedSeriesCategoryId = "all",
                    selectedEpgCategoryId = "all",
                    visibleEpgGuides = emptyList(),
                    accountInfo = null,
                )
            }
            switchPlaylist(db, id)
            // Reads the provider as switchPlaylist left it in state, and stops when there is none.
            val provider = _state.value.provider ?: return@launchIo
            refreshAccountInfo(provider)
            // The guide is refreshed here, but the catalogue is not synced again.
            syncEpgInternal(provider)
        }
    }

    /** Deleting the active playlist bootstraps again, which leads to ProviderSetup. */
    fun onDeletePlaylist(id: String) {
        val db = db ?: return
        launchIo {
            // Checked before deletePlaylist, which may change provider in state.
            val wasActive = _state.value.provider?.id == id
            deletePlaylist(db, id)
            if (wasActive) bootstrapContent()
        }
    }

    /** Applies the change to tvSettings at once and stores all settings. */
    fun updateSetting(transform: (TvSettings) -> TvSettings) {
        // State changes first so the screen reacts at once. The database write follows on IO with
        // the same snapshot.
        _state.update { it.copy(tvSettings = transform(it.tvSettings)) }
        val db = db ?: return
        val settings = _state.value.tvSettings
        launchIo { UpdateSettingStep(db, settings)(this) }
    }

    /**
     * Unlike updateSetting, this suspends until the settings are written, so a sync stores its
     * time before it goes on.
     */
    private suspend fun saveSettings(settings: TvSettings) {
        _state.update { it.copy(tvSettings = settings) }
        val db = db ?: return
        withContext(Dispatchers.IO) { UpdateSettingStep(db, settings)(this) }
    }

    // ---------------------------------------------------------------------------------------
    // Downloads
    // ---------------------------------------------------------------------------------------

    fun onDownloadVod(vodId: String) {
        launchIo {
            // May read the database when the movie is not in state; an unknown id enqueues
            // nothing.
            val vod = findVod(vodId) ?: return@launchIo
            enqueueDownload(
                DownloadItem(
                    id = vod.id,
                    title = vod.name,
                    type = ContentType.VOD,
                    remoteUrl = vod.streamUrl,
                    localPath = downloadPath("vod_${vod.id}.${vod.containerExtension}"),
                    iconUrl = vod.iconUrl,
                )
            )
        }
    }

    fun onDownloadEpisode(episodeId: String) {
        // The episode must already be in state, and it is looked up before the coroutine starts.
        val episode = findEpisode(episodeId) ?: return
        launchIo {
            enqueueDownload(
                DownloadItem(
                    id = episode.id,
                    title = episode.title,
                    type = ContentType.SERIES,
                    remoteUrl = episode.streamUrl,
                    localPath = downloadPath("episode_${episode.id}.${episode.containerExtension}"),
                    seriesId = episode.seriesId,
                    seasonNumber = episode.seasonNumber,
                    episodeNumber = episode.episodeNumber,
                    iconUrl = episode.iconUrl ?: _state.value.selectedSeriesItem?.iconUrl,
                )
            )
        }
    }

    private fun downloadPath(fileName: String): String {
        val settings = _state.value.tvSettings
        // The external folder is used only when it is chosen and its path is not blank. For
        // example, EXTERNAL with a blank path saves to the internal folder.
        val folder = if (settings.downloadLocation == DownloadLocation.EXTERNAL && !settings.externalDownloadPath.isNullOrBlank()) {
            settings.externalDownloadPath
        } else {
            PlatformUtils.getInternalDownloadFolder()
        }
        return "$folder/$fileName"
    }

    private suspend fun enqueueDownload(item: DownloadItem) {
        // Without a manager the request is dropped with no message.
        val manager = downloadManager ?: return
        // Only a warning: the download still goes ahead over mobile data.
        if (_state.value.tvSettings.warnOnCellularDownload && PlatformUtils.isCellularNetwork()) {
            // The toast goes to the main thread without holding up the download.
            viewModelScope.launch(Dispatchers.Main) { PlatformUtils.showToast("Downloading over mobile data") }
        }
        // Removed before enqueue, so DownloadsCollector does not drop updates for an id cancelled
        // earlier and now downloaded again.
        cancelledDownloadIds.remove(item.id)
        manager.enqueue(item)
    }

    /** Stops a download and removes it with its file; it leaves state.downloads for good. */
    fun cancelDownload(id: String) {
        val manager = downloadManager ?: return
        // Added before the state and manager calls, so updates emitted while cancelling are
        // already dropped.
        cancelledDownloadIds.add(id)
        _state.update { it.copy(downloads = it.downloads - id) }
        launchIo {
            manager.cancel(id)
            // Removed again after manager.cancel returns, so an entry written in between does not
            // stay.
            _state.update { it.copy(downloads = it.downloads - id) }
        }
    }

    /**
     * Deleting works exactly like cancelling: the download is stopped and its entry removed.
     */
    fun onDeleteDownload(id: String) = cancelDownload(id)

    // ---------------------------------------------------------------------------------------
    // Playback state (PlayerScreen)
    // ---------------------------------------------------------------------------------------

    fun onToggleAspectRatio() {
        _state.update { it.copy(playerAspectRatio = it.playerAspectRatio.next()) }
    }

    fun onTogglePlayPause() {
        // Only flips the flag in state; the player follows isPlaying.
        _state.update { it.copy(isPlaying = !it.isPlaying) }
    }

    /** Position of the stream playing, in ms. */
    fun onPlayerPositionChanged(positionMs: Long) {
        _state.update { it.copy(playbackPositionMs = positionMs) }
    }

    fun onPlayerDurationChanged(durationMs: Long) {
        _state.update { it.copy(playbackDurationMs = durationMs) }
    }

    /** The player's audio tracks; the one it marks selected becomes selectedAudioTrackId. */
    fun onAudioTracksChanged(tracks: List<PlayerMediaTrack>) {
        // If no track is marked selected, the previous selectedAudioTrackId is kept.
        _state.update { it.copy(audioTracks = tracks, selectedAudioTrackId = tracks.firstOrNull { t -> t.isSelected }?.id ?: it.selectedAudioTrackId) }
    }

    fun onSubtitleTracksChanged(tracks: List<PlayerMediaTrack>) {
        // Same rule as the audio tracks.
        _state.update { it.copy(subtitleTracks = tracks, selectedSubtitleTrackId = tracks.firstOrNull { t -> t.isSelected }?.id ?: it.selectedSubtitleTrackId) }
    }

    fun onTechnicalInfoChanged(info: PlayerTechnicalInfo) {
        _state.update { it.copy(technicalInfo = info) }
    }

    fun onPlaybackError(message: String) {
        // Uses the same errorMessage as connection and sync errors, so a new one replaces the
        // last.
        _state.update { it.copy(errorMessage = message) }
    }

    fun onSelectAudioTrack(id: Int?) {
        _state.update { it.copy(selectedAudioTrackId = id) }
    }

    /** -1 turns subtitles off. */
    fun onSelectSubtitleTrack(id: Int?) {
        _state.update { it.copy(selectedSubtitleTrackId = id) }
    }

    private companion object {
        /**
         * 60 × 60 × 1,000 ms.
         */
        const val HOUR_MS = 3_600_000L
        /**
         * The number of channel ids per guide query in loadEpgGuides.
         */
        const val EPG_CHUNK = 500
        /**
         * These ids are the model's own category entries; stored categories with these ids are
         * dropped.
         */
        val SPECIAL_CATEGORY_IDS = setOf("all", "favorites", "recent")
    }
}
