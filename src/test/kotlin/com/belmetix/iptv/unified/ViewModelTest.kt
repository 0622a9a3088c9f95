/*
 * Runs MainViewModel without any UI against the panel and access stub servers and a per-test
 * in-memory Room database. setUp starts the stubs, points the access base URL property at the
 * access stub and initialises PlatformUtils. Most tests start from bootstrapped(), a model already
 * past the access gate, or from connectedXtream(), which has also synced the Xtream catalogue and
 * guide. The gate test instead uses newModel() with setDatabase. The waitFor extension polls a
 * model's state while idling Robolectric's main looper, so work the model posts to the main thread
 * runs, and returns the matching state for assertions. Persistence is checked by bootstrapping a
 * second model over the same database.
 */
package com.belmetix.iptv.unified

import android.app.Activity
import android.os.Looper
import androidx.lifecycle.viewModelScope
import androidx.room.Room
import androidx.sqlite.driver.AndroidSQLiteDriver
import com.belmetix.iptv.stubs.AccessServer
import com.belmetix.iptv.stubs.PanelServer
import com.belmetix.iptv.unified.db.AndroidAppAccessStore
import com.belmetix.iptv.unified.db.LiveCategoryEntity
import com.belmetix.iptv.unified.db.LiveChannelEntity
import com.belmetix.iptv.unified.db.TvDatabase
import com.belmetix.iptv.unified.db.VodItemEntity
import com.belmetix.iptv.unified.db.getRoomDatabase
import java.io.File
import java.net.ServerSocket
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** MainViewModel over an in-memory database and the panel / access stand-ins (stubs/server). */
@RunWith(RobolectricTestRunner::class)
class ViewModelTest {
    private lateinit var panel: PanelServer
    private lateinit var access: AccessServer
    private lateinit var db: TvDatabase
    /**
     * Every model created, so tearDown can cancel each one's coroutines, including second models
     * bootstrapped for persistence checks.
     */
    private val models = mutableListOf<MainViewModel>()

    @Before
    fun setUp() {
        panel = PanelServer.start()
        access = AccessServer.start()
        System.setProperty("iptv.access.baseUrl", access.baseUrl)
        PlatformUtils.init(Robolectric.buildActivity(Activity::class.java).create().get())
        db = newDb()
    }

    @After
    fun tearDown() {
        models.forEach { it.viewModelScope.cancel() }
        panel.stop()
        access.stop()
        System.clearProperty("iptv.access.baseUrl")
    }

    /**
     * A fresh in-memory database; bootstrapped takes one as a parameter so a test can start a
     * model over another database.
     */
    private fun newDb(): TvDatabase = getRoomDatabase(
        Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), TvDatabase::class.java),
        AndroidSQLiteDriver()
    )

    /**
     * Creates a model with no database attached and registers it for cancellation at teardown.
     */
    private fun newModel(): MainViewModel =
        MainViewModel(AndroidAppAccessStore(RuntimeEnvironment.getApplication())).also { models += it }

    /** A model started behind the access gate, as activation would: database attached, bootstrapContent run. */
    private fun bootstrapped(database: TvDatabase = db): MainViewModel = newModel().also {
        it.attachDatabase(database)
        // Blocks until bootstrap has finished, so the caller sees the bootstrapped state at once.
        runBlocking { it.bootstrapContent() }
    }

    /**
     * Polls every 20 ms until cond holds or the timeout (15 s by default) passes, idling the main
     * looper each round so main-thread work runs. It returns the state snapshot that matched, not
     * a later one. JUnit's fail returns nothing, so the throw after it lets the function
     * type-check.
     */
    private fun MainViewModel.waitFor(what: String, timeoutMs: Long = 15_000, cond: (AppState) -> Boolean): AppState {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            val s = state.value
            if (cond(s)) return s
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        fail("Timed out waiting for $what; state: ${state.value}")
        throw AssertionError()
    }

    /**
     * Waits for the guide as well as the catalogue: not syncing either, progress 1 and "Guide
     * updated".
     */
    private fun connectedXtream(): MainViewModel = bootstrapped().also {
        it.onConnectProvider(panel.baseUrl, panel.username, panel.password, "Panel", ProviderType.XTREAM)
        it.waitFor("sync and guide") { s ->
            s.currentScreen == AppScreen.LiveBrowser && !s.isSyncing && s.syncProgress == 1f && !s.isEpgSyncing && s.epgStatusMessage == "Guide updated"
        }
    }

    @Test
    fun connectXtream_syncsCatalogue_andLandsOnLiveTv() {
        val model = bootstrapped()
        // Without a provider, a bootstrapped model starts on provider setup.
        assertEquals(AppScreen.ProviderSetup, model.state.value.currentScreen)
        val progress = ConcurrentLinkedQueue<Float>()
        // Records every emitted sync progress on the model's scope, which tearDown cancels, so the
        // test can check an intermediate value was published.
        model.viewModelScope.launch(Dispatchers.IO) { model.state.collect { progress += it.syncProgress } }
        model.onConnectProvider(panel.baseUrl, panel.username, panel.password, "Panel", ProviderType.XTREAM)
        val s = model.waitFor("sync done") { it.currentScreen == AppScreen.LiveBrowser && !it.isSyncing && it.syncProgress == 1f }
        // The two built-in categories, all and favorites, come first, then the stub's three live
        // categories in order.
        assertEquals(listOf("all", "favorites", "1", "2", "3"), s.categories.map { it.id })
        assertEquals("Télé Française", s.categories.last().name)
        assertEquals(6, s.visibleChannels.size)
        assertEquals(listOf("all", "favorites", "10", "11"), s.vodCategories.map { it.id })
        assertEquals(3, s.visibleVodItems.size)
        assertEquals(listOf("all", "favorites", "20", "21"), s.seriesCategories.map { it.id })
        assertTrue(s.visibleSeriesItems.any { it.name == "Les Saisons du Château" })
        assertEquals("${panel.baseUrl}_${panel.username}", s.provider?.id)
        assertEquals(1, s.savedProviders.size)
        assertEquals("2", s.accountInfo?.maxConnections)
        assertTrue(s.tvSettings.lastPlaylistSyncTime > 0)
        // At least one progress value strictly between 0 and 1 must have been seen, not just a
        // jump from 0 to 1.
        assertTrue(progress.any { it > 0f && it < 1f })

        model.onCategorySelected("2")
        // Selecting category 2 narrows the list to its two channels.
        model.waitFor("Sports channels") { st -> st.visibleChannels.map { it.id } == listOf("201", "202") }

        // Refresh Playlist syncs again.
        val synced = model.state.value.lastSyncTimestamp
        model.onRefreshPlaylist()
        // A refresh completes when the sync timestamp passes the one recorded before it.
        model.waitFor("refresh done") { it.lastSyncTimestamp > synced && !it.isSyncing }
    }

    @Test
    fun connectM3u_givesChannelsUnderTheirGroups() {
        val model = bootstrapped()
        // An M3U provider needs no username or password; its categories come from the playlist's
        // groups.
        model.onConnectProvider(panel.m3uUrl, "", "", "Playlist", ProviderType.M3U)
        val s = model.waitFor("M3U sync") { it.currentScreen == AppScreen.LiveBrowser && !it.isSyncing && it.syncProgress == 1f }
        assertEquals(6, s.visibleChannels.size)
        // M3U category ids are looked up by name rather than written out.
        val news = s.categories.first { it.name == "News" }
        model.onCategorySelected(news.id)
        model.waitFor("News group") { st -> st.visibleChannels.map { it.name } == listOf("World News 24", "City Report") }
        // A playlist gives no VOD categories beyond the built-in two.
        assertEquals(listOf("all", "favorites"), s.vodCategories.map { it.id })
    }

    @Test
    fun wrongPasswordAndEmptyEntry_showTheError() {
        val model = bootstrapped()
        model.onConnectProvider("", "", "", "", ProviderType.XTREAM)
        // Empty entry is rejected synchronously: the error is asserted without waiting.
        assertNotNull(model.state.value.errorMessage)

        model.onConnectProvider(panel.baseUrl, panel.username, "wrong", "Panel", ProviderType.XTREAM)
        val s = model.waitFor("credential error") { it.errorMessage == "Invalid provider credentials" && !it.isLoading }
        assertEquals(AppScreen.ProviderSetup, s.currentScreen)
        // A refused login leaves no active provider stored.
        assertNull(runBlocking { db.dao().getActiveProvider() })
    }

    @Test
    fun guideSync_storesProgrammes_nowNext_channelEpg_andGridLoadMore() {
        val model = connectedXtream()
        assertEquals(5 * 8, runBlocking { db.dao().getLiveProgrammesCount() })
        // Now and next titles are filled in after the guide sync, so they are awaited.
        val s = model.waitFor("now/next on channels") { st -> st.visibleChannels.first { it.id == "101" }.nowTitle.startsWith("World News 24 ") }
        val channel = s.visibleChannels.first { it.id == "101" }
        assertTrue(channel.nextTitle.startsWith("World News 24 "))
        assertTrue(s.tvSettings.lastEpgSyncTime > 0)

        model.showChannelEpg("101")
        val epg = model.waitFor("channel EPG") { it.isEpgModalVisible && it.epgDetailProgrammes.isNotEmpty() }.epgDetailProgrammes
        // The channel EPG must come in start order and hold only that channel's programmes.
        assertEquals(epg.sortedBy { it.startMillis }, epg)
        assertTrue(epg.all { it.channelId == "101" })
        model.closeEpgModal()
        assertFalse(model.state.value.isEpgModalVisible)

        model.onEpgCategorySelected("1")
        // Category 1 gives a grid of two channel guides, each non-empty and in start order.
        val guides = model.waitFor("grid") { !it.isEpgLoading && it.visibleEpgGuides.size == 2 }.visibleEpgGuides
        assertTrue(guides.all { g -> g.programmes.isNotEmpty() && g.programmes == g.programmes.sortedBy { it.startMillis } })
        // A burst of calls, as the grid makes on every scroll step: calls while a load runs add nothing.
        repeat(5) { model.loadMoreEpg() }
        model.waitFor("load more") { !it.isEpgLoading }
        // Accepts 48 through 143 hours: at least 48, but short of 144, so the burst of five calls
        // did not each take effect.
        assertTrue(model.state.value.epgHoursToFetch in 48 until 24 + 5 * 24)
    }

    @Test
    fun accessGate_showsCodeThenRefusal_andNetworkError() {
        val model = newModel()
        // setDatabase, unlike attachDatabase in bootstrapped, starts the access flow, so the model
        // lands on the gate and requests a code.
        model.setDatabase(db)
        val s = model.waitFor("code") { it.currentScreen == AppScreen.AccessGate && it.appAccessCode != null }
        assertNotNull(s.appAccessCodeExpiresAt)
        assertTrue(s.isAppAccessPolling)
        // The access stub refuses the code: polling stops with an error, the model stays on the
        // gate and no session is kept.
        val refused = model.waitFor("refusal") { it.errorMessage != null && !it.isAppAccessPolling }
        assertEquals(AppScreen.AccessGate, refused.currentScreen)
        assertNull(refused.appAccessSession)

        model.requestAppAccessCode()
        // Requesting again must give a new code and clear the earlier error.
        model.waitFor("new code") { it.appAccessCode != null && it.errorMessage == null }

        // Binds a free port and closes it at once, so nothing listens there and the next request
        // fails to connect.
        val port = ServerSocket(0).use { it.localPort }
        System.setProperty("iptv.access.baseUrl", "http://127.0.0.1:$port/api")
        model.requestAppAccessCode()
        val down = model.waitFor("network error") { it.errorMessage != null && !it.isLoading }
        assertTrue(down.errorMessage!!.startsWith("Network error"))
    }

    @Test
    fun signOut_returnsToTheGate() {
        val model = bootstrapped()
        model.signOut()
        // Signing out must return to the gate with a fresh code and no provider.
        val s = model.waitFor("gate with code") { it.currentScreen == AppScreen.AccessGate && it.appAccessCode != null }
        assertNull(s.provider)
        // A new store instance must find no saved session, so sign-out also cleared storage.
        assertNull(AndroidAppAccessStore(RuntimeEnvironment.getApplication()).loadSession())
    }

    @Test
    fun paging_appendsTheNextItemsOnce() {
        runBlocking {
            // Sixty films in one category, stored before bootstrap, so the first page cannot hold
            // them all.
            db.dao().upsertVodItems((1..60).map { VodItemEntity(id = "v$it", categoryId = "c1", name = "Film $it", iconUrl = null, description = null, synopsis = null, rating = null, year = 2000, addedDate = it.toLong(), containerExtension = "mp4", streamUrl = "") })
        }
        val model = bootstrapped()
        model.onVodCategorySelected("c1")
        // The first page holds PAGING_LIMIT items while the total count reports all 60.
        model.waitFor("first page") { it.visibleVodItems.size == PAGING_LIMIT && it.vodItemsTotalCount == 60 }
        model.loadPagedVodItems("c1", next = false)
        // Two requests in a row must append the remaining items only once.
        model.loadPagedVodItems("c1", next = false)
        model.waitFor("second page") { it.visibleVodItems.size >= 60 }
        // Gives a late duplicate append time to arrive before the list is counted.
        Thread.sleep(200)
        assertEquals(60, model.state.value.visibleVodItems.map { it.id }.distinct().size)
        // Exactly 60 rows, all distinct: nothing was dropped or repeated.
        assertEquals(60, model.state.value.visibleVodItems.size)

        runBlocking {
            db.dao().upsertLiveChannels((1..3).map { LiveChannelEntity(id = "ch$it", categoryId = "c1", name = "Channel $it", iconUrl = null, epgChannelId = null, nowTitle = "", nowTime = null, nowDescription = null, nextTitle = "", nextTime = null, streamUrl = "") })
            model.loadPagedChannels(true, "all", db)
            // Two channel loads, the first with true and the second with false, must leave each of
            // the three channels once.
            model.loadPagedChannels(false, "all", db)
        }
        assertEquals(listOf("ch1", "ch2", "ch3"), model.state.value.visibleChannels.map { it.id }.sorted())
    }

    @Test
    fun favourites_toggle_andSurviveBootstrap() {
        val model = connectedXtream()
        model.onToggleFavoriteChannel("201")
        model.waitFor("favourite") { "201" in it.favoriteChannelIds }
        model.onCategorySelected("favorites")
        // The favorites category must list only the favourited channel.
        model.waitFor("favourites list") { st -> st.visibleChannels.map { it.id } == listOf("201") }
        model.onToggleFavoriteVod("1002")
        model.waitFor("vod favourite") { "1002" in it.favoriteVodIds }

        val again = bootstrapped()
        // A second model over the same database must load both favourites.
        assertTrue("201" in again.state.value.favoriteChannelIds)
        assertTrue("1002" in again.state.value.favoriteVodIds)

        model.onToggleFavoriteChannel("201")
        // The first model is still on the favorites category, so unfavouriting its only channel
        // must also empty that list.
        model.waitFor("unfavourite") { "201" !in it.favoriteChannelIds && it.visibleChannels.isEmpty() }
    }

    @Test
    fun categories_moveAndHide() {
        runBlocking {
            // Three live categories a, b, c, none hidden, stored before bootstrap.
            db.dao().upsertLiveCategories(listOf("a", "b", "c").map { LiveCategoryEntity(it, it.uppercase(), 0, false) })
        }
        val model = bootstrapped()
        model.onMoveCategory(ContentType.LIVE, "c", true)
        // Moving c up swaps it with b: a, c, b.
        model.waitFor("c up") { st -> st.categories.map { it.id } == listOf("all", "favorites", "a", "c", "b") }
        model.onMoveCategoryToTop(ContentType.LIVE, "b")
        // Moving b to the top gives b, a, c.
        model.waitFor("b on top") { st -> st.categories.map { it.id } == listOf("all", "favorites", "b", "a", "c") }
        model.onToggleCategoryVisibility(ContentType.LIVE, "a")
        val s = model.waitFor("a hidden") { st -> st.categories.map { it.id } == listOf("all", "favorites", "b", "c") }
        // A hidden category drops out of the browsing list but keeps its place in the management
        // list, marked hidden.
        assertEquals(listOf("b" to false, "a" to true, "c" to false), s.manageLiveCategories.map { it.id to it.isHidden })
    }

    @Test
    fun changedSetting_survivesBootstrap() {
        val model = bootstrapped()
        model.updateSetting { it.copy(autoRefreshEpg = false, epgRefreshInterval = RefreshInterval.HOURS_6, playerEngine = PlayerEngine.VLC) }
        val end = System.currentTimeMillis() + 5_000
        // Settings are saved asynchronously, so the stored engine value is polled for up to 5 s
        // before a second model reads the database.
        while (runBlocking { db.dao().getSetting("player_engine") }?.value != "VLC" && System.currentTimeMillis() < end) Thread.sleep(20)
        val settings = bootstrapped().state.value.tvSettings
        assertFalse(settings.autoRefreshEpg)
        assertEquals(RefreshInterval.HOURS_6, settings.epgRefreshInterval)
        assertEquals(PlayerEngine.VLC, settings.playerEngine)
    }

    @Test
    fun download_completesToAFile_andCancelRemovesIt() {
        val model = connectedXtream()
        model.onDownloadVod("1001")
        val done = model.waitFor("download complete", 20_000) { it.downloads["1001"]?.status == DownloadStatus.COMPLETED }
        val file = File(done.downloads.getValue("1001").localPath!!)
        // A completed download must point at an existing, non-empty file.
        assertTrue(file.exists() && file.length() > 0)

        model.onDownloadVod("1002")
        model.waitFor("queued") { "1002" in it.downloads }
        model.cancelDownload("1002")
        // Cancelling removes the entry from state at once.
        assertFalse("1002" in model.state.value.downloads)
        Thread.sleep(6_000)
        // After six seconds the cancelled download must still be absent and have no database row,
        // so nothing brings it back.
        assertFalse("1002" in model.state.value.downloads)
        assertNull(runBlocking { db.dao().getDownloadById("1002") })
    }

    @Test
    fun playlists_switchSyncsTheChosenCatalogue_andDelete() {
        val model = connectedXtream()
        val xtreamId = model.state.value.provider!!.id
        model.onConnectProvider(panel.m3uUrl, "", "", "Playlist", ProviderType.M3U)
        // Connecting the M3U stub as well must make it active, synced and the second saved
        // provider.
        model.waitFor("M3U active") { it.provider?.type == ProviderType.M3U && !it.isSyncing && it.syncProgress == 1f && it.savedProviders.size == 2 }
        model.onSwitchPlaylist(xtreamId)
        // Switching back must sync the Xtream catalogue again: its three VOD items and the
        // "Library up to date" message.
        val s = model.waitFor("switched") { it.provider?.id == xtreamId && it.visibleVodItems.size == 3 && it.syncMessage == "Library up to date" }
        // Exactly one provider is active after the switch.
        assertEquals(listOf(xtreamId), s.savedProviders.filter { it.isActive }.map { it.id })
        model.onDeletePlaylist(s.savedProviders.first { !it.isActive }.id)
        // Deleting the inactive playlist leaves only the Xtream one saved.
        model.waitFor("deleted") { it.savedProviders.map { p -> p.id } == listOf(xtreamId) }
    }

    @Test
    fun searchDetailsAndBack() {
        val model = connectedXtream()
        model.onSearch("Harbour")
        val r = model.waitFor("search") { it.searchResults.vodItems.isNotEmpty() }.searchResults
        assertEquals(listOf("Iron Harbour"), r.vodItems.map { it.name })
        // One query searches films and series alike.
        assertEquals(listOf("Harbour Lights"), r.seriesItems.map { it.name })
        model.onSearch("Goal")
        model.waitFor("channel search") { st -> st.searchResults.channels.map { it.name } == listOf("Goal Arena") }

        model.onSidebarSelect(AppScreen.SeriesBrowser)
        model.onSeriesSelected("5001")
        // Opening series 5001 moves to its details with two seasons and the first episodes shown.
        model.waitFor("series details") { it.currentScreen == AppScreen.SeriesDetails("5001") && it.seriesSeasons.size == 2 && it.visibleSeriesEpisodes.isNotEmpty() }
        val end = System.currentTimeMillis() + 5_000
        // Season 2's episodes are stored after the details appear, so the database is polled
        // before that season is selected.
        while (runBlocking { db.dao().getEpisodesForSeason("5001", 2) }.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(20)
        model.onSeasonSelected(2)
        model.waitFor("season 2") { st -> st.selectedSeriesSeasonNumber == 2 && st.visibleSeriesEpisodes.isNotEmpty() && st.visibleSeriesEpisodes.all { it.seasonNumber == 2 } }
        // Back goes from details to the series browser, then to Live TV, and returns false there,
        // having nothing left to go back to.
        assertTrue(model.handleBackPressed())
        assertEquals(AppScreen.SeriesBrowser, model.state.value.currentScreen)
        assertTrue(model.handleBackPressed())
        assertEquals(AppScreen.LiveBrowser, model.state.value.currentScreen)
        assertFalse(model.handleBackPressed())

        // A movie's details, once loaded, refresh the page shown and add no page to it.
        runBlocking {
            // Sixty more films in category 10, which already holds the stub's films, so the total
            // reported becomes 62.
            db.dao().upsertVodItems((1..60).map { VodItemEntity(id = "v$it", categoryId = "10", name = "Film $it", iconUrl = null, description = null, synopsis = null, rating = null, year = 2000, addedDate = it.toLong(), containerExtension = "mp4", streamUrl = "") })
        }
        model.onVodCategorySelected("10")
        model.waitFor("first page") { it.visibleVodItems.size == PAGING_LIMIT && it.vodItemsTotalCount == 62 }
        model.onVodSelected("1001")
        model.waitFor("movie details") { it.selectedVodItem?.synopsis?.endsWith("nobody should open.") == true }
        Thread.sleep(300)
        // After the details load, the list must still hold exactly one page.
        assertEquals(PAGING_LIMIT, model.state.value.visibleVodItems.size)
    }
}
