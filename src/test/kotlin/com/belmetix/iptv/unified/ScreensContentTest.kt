/*
 * Renders the movie, series, details, search and downloads screens through a local Screens
 * composable wired to a MainViewModel. The model is synced from PanelServer into an in-memory
 * database, and no AccessServer is started. platform is Compose state read by
 * CompositionLocalProvider, so assigning it mid-test redraws the same screen in TV or mobile form.
 * Tests move between screens through model calls or clicks, then poll with waitFor or waitForText.
 * Both helpers idle Robolectric's main looper on each round and give up after 20 s. Some tests add
 * rows straight into the database after the sync, or serve a file from their own HttpServer.
 */
package com.belmetix.iptv.unified

import android.app.Activity
import android.os.Looper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.sqlite.driver.AndroidSQLiteDriver
import androidx.lifecycle.viewModelScope
import androidx.room.Room
import com.belmetix.iptv.stubs.PanelServer
import com.belmetix.iptv.unified.db.AndroidAppAccessStore
import com.belmetix.iptv.unified.db.SeriesItemEntity
import com.belmetix.iptv.unified.db.TvDatabase
import com.belmetix.iptv.unified.db.VodItemEntity
import com.belmetix.iptv.unified.db.getRoomDatabase
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Movies, series, details, search and downloads screens over a model synced from the panel
 * stand-in, wired to the model as App wires them, in the TV and the mobile form.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp")
class ScreensContentTest {
    @get:Rule
    val compose = createComposeRule()

    private lateinit var panel: PanelServer
    private lateinit var db: TvDatabase
    private lateinit var model: MainViewModel
    /**
     * Screens reads this inside composition, so assigning it recomposes the current screen in the
     * other form.
     */
    private var platform by mutableStateOf(PlatformType.TV)

    @Before
    fun syncFromThePanel() {
        panel = PanelServer.start()
        val app = RuntimeEnvironment.getApplication()
        // The activity is created before PlatformUtils.init, and this must happen before the
        // database, the model or any screen is built.
        PlatformUtils.init(Robolectric.buildActivity(Activity::class.java).create().get())
        db = getRoomDatabase(Room.inMemoryDatabaseBuilder(app, TvDatabase::class.java), AndroidSQLiteDriver())
        // Behind the activation gate, as an activation leaves the app: the database, then a provider.
        model = MainViewModel(AndroidAppAccessStore(app))
        model.attachDatabase(db)
        // Content is set before the provider connects, so the screens are already observing the
        // model while the sync runs.
        compose.setContent { Screens() }
        model.onConnectProvider(panel.baseUrl, panel.username, panel.password, "Panel", ProviderType.XTREAM)
        // The sync is treated as finished only when the message reads "Library up to date" and the
        // series list is filled.
        waitFor { it.syncMessage == "Library up to date" && it.visibleSeriesItems.isNotEmpty() }
    }

    @After
    fun stop() {
        model.viewModelScope.cancel()
        panel.stop()
    }

    @Test
    fun aSortOrderReordersTheGrid() {
        model.onNavigate(AppScreen.VodBrowser)
        // The panel's movies in "New" order. sorted() compares by code point, giving "Iron
        // Harbour", "Le Petit Café", "Night Runner (2019)".
        val recent = listOf("Le Petit Café", "Iron Harbour", "Night Runner (2019)")
        val alphabetical = recent.sorted()
        for (form in listOf(PlatformType.TV, PlatformType.MOBILE)) {
            platform = form
            // For each form, the model's order is checked first, and then the on-screen order must
            // match it.
            click("New")
            waitFor { it.visibleVodItems.map { v -> v.name } == recent }
            assertEquals(recent, shownOrder(recent))
            click("A-Z")
            waitFor { it.visibleVodItems.map { v -> v.name } == alphabetical }
            assertEquals(alphabetical, shownOrder(recent))
        }
    }

    @Test
    fun scrollingToTheGridsEndLoadsTheNextPage() {
        runBlocking {
            // Added straight to the database after the sync. The totals of 63 and 62 below are
            // these 60 plus the 3 movies and 2 series from the panel.
            db.dao().upsertVodItems((1..60).map { VodItemEntity("v$it", "10", "Extra Movie $it", null, null, null, null, containerExtension = "mp4", streamUrl = "") })
            db.dao().upsertSeriesItems((1..60).map { SeriesItemEntity("s$it", "20", "Extra Series $it", null, null, null, null) })
        }
        // TV: the movies grid.
        model.onNavigate(AppScreen.VodBrowser)
        model.onVodCategorySelected("all")
        // Only the first page is loaded at first, while the count already covers all 63 rows.
        waitFor { it.visibleVodItems.size == PAGING_LIMIT && it.vodItemsTotalCount == 63 }
        // Scrolling to the last loaded index must trigger the grid's load-more callback and bring
        // in the remaining rows.
        grid(model.state.value.visibleVodItems.first().name).performScrollToIndex(PAGING_LIMIT - 1)
        waitFor { it.visibleVodItems.size == 63 }
        // Mobile: the series grid.
        platform = PlatformType.MOBILE
        model.onNavigate(AppScreen.SeriesBrowser)
        model.onSeriesCategorySelected("all")
        waitFor { it.visibleSeriesItems.size == PAGING_LIMIT && it.seriesItemsTotalCount == 62 }
        grid(model.state.value.visibleSeriesItems.first().name).performScrollToIndex(PAGING_LIMIT - 1)
        waitFor { it.visibleSeriesItems.size == 62 }
        // Scrolls on to index 61, the last of 62 series, and waits until its poster title is
        // actually drawn.
        grid(model.state.value.visibleSeriesItems[PAGING_LIMIT - 1].name).performScrollToIndex(61)
        waitForText(model.state.value.visibleSeriesItems.last().name)
    }

    @Test
    fun aPosterOpensItsDetailsAndASeasonShowsItsEpisodes() {
        // TV: a movie poster opens its details; favourite reaches the model.
        model.onNavigate(AppScreen.VodBrowser)
        click("Iron Harbour")
        waitForText("Dock workers stand up to a smuggling ring", substring = true)
        // The button's label changes to "Favorited", and the model's favourites must then hold
        // exactly this movie.
        click("Favorite")
        waitForText("Favorited")
        assertEquals(setOf(model.state.value.selectedVodItemId), model.state.value.favoriteVodIds)
        // Mobile: a series poster opens its details; the "S2" chip shows season 2's episodes.
        platform = PlatformType.MOBILE
        model.onNavigate(AppScreen.SeriesBrowser)
        click("Harbour Lights")
        waitForText("Harbour Lights - S01E01 - Low Tide")
        // In mobile form the season chips read "S2". In TV form the same chips read "Season 1", as
        // used below.
        click("S2")
        waitForText("Harbour Lights - S02E01 - Spring Storm")
        compose.onNodeWithText("Harbour Lights - S01E01 - Low Tide").assertDoesNotExist()
        // TV: the "Season 1" chip brings season 1 back, and an episode plays.
        platform = PlatformType.TV
        click("Season 1")
        waitForText("Harbour Lights - S01E02 - The Net")
        click("Harbour Lights - S01E02 - The Net")
        // Screens draws nothing for player screens, so the check is made on the model's state
        // alone.
        waitFor { it.currentScreen is AppScreen.SeriesPlayer && it.selectedSeriesEpisode?.title == "Harbour Lights - S01E02 - The Net" }
    }

    @Test
    fun aSearchShowsChannelsMoviesAndSeries() {
        model.onNavigate(AppScreen.Search)
        // "ar" matches "Goal Arena" only if case is ignored. "Night Runner (2019)" has no "ar" at
        // all, so it must not appear.
        compose.onNode(hasSetTextAction()).performTextInput("ar")
        listOf("Channels", "Goal Arena", "Movies", "Iron Harbour").forEach { waitForText(it) }
        // The results list is lazy, so scrolling it to index 5 is what brings the series section
        // into composition.
        compose.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText("Channels"))).performScrollToIndex(5)
        waitForText("Harbour Lights")
        compose.onNodeWithText("Night Runner (2019)").assertDoesNotExist()
        click("Iron Harbour")
        waitFor { it.currentScreen is AppScreen.VodDetails && it.selectedVodItem?.name == "Iron Harbour" }
    }

    @Test
    fun aDownloadShowsItsProgressThenIsReadyToWatch() {
        // A movie whose file arrives in two halves, the second only when the test lets it.
        val secondHalf = CountDownLatch(1)
        // Port 0 picks a free port. The handler declares 2048 bytes, sends 1024 and flushes, then
        // holds the rest until the latch is released or 30 s pass.
        val files = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                exchange.sendResponseHeaders(200, 2048)
                exchange.responseBody.apply { write(ByteArray(1024)); flush() }
                secondHalf.await(30, TimeUnit.SECONDS)
                exchange.responseBody.apply { write(ByteArray(1024)); close() }
            }
            start()
        }
        try {
            runBlocking {
                db.dao().upsertVodItems(listOf(VodItemEntity("9001", "10", "Slow Movie", null, null, null, null, containerExtension = "mp4",
                    streamUrl = "http://127.0.0.1:${files.address.port}/9001.mp4")))
            }
            platform = PlatformType.MOBILE
            model.onVodSelected("9001")
            waitForText("Slow Movie")
            // The Download button can sit below the fold in mobile form, hence the scroll before
            // the click.
            compose.onNodeWithText("Download").performScrollTo().performClick()
            model.onNavigate(AppScreen.Downloads)
            waitFor { (it.downloads["9001"]?.progress ?: 0f) > 0f }
            // The label shows progress × 100 truncated to an integer, so a progress of 0.5 reads
            // "Downloading 50%".
            waitForText("Downloading ${(model.state.value.downloads.getValue("9001").progress * 100).toInt()}%")
            compose.onNodeWithText("In Progress").assertExists()
            secondHalf.countDown()
            waitForText("Ready to Watch")
            compose.onNodeWithText("In Progress").assertDoesNotExist()
            click("Play")
            waitFor { it.currentScreen == AppScreen.VodPlayer("9001") }
        } finally {
            // Released again here in case the test failed early, so the handler thread is not left
            // waiting 30 s. stop(0) closes the server at once.
            secondHalf.countDown()
            files.stop(0)
        }
    }

    /** These screens, wired to the model as App wires them. */
    @Composable
    private fun Screens() {
        // collectAsState recomposes on every state emission. Screens not listed, the players among
        // them, fall through to the empty branch. From Downloads, an episode is played with an
        // empty series id.
        val state by model.state.collectAsState()
        CompositionLocalProvider(LocalPlatformType provides platform) {
            when (val screen = state.currentScreen) {
                AppScreen.VodBrowser -> VodBrowserScreen(
                    state, model::onVodCategorySelected, model::onVodSelected,
                    { model.loadPagedVodItems(state.selectedVodCategoryId, next = false) },
                    { model.updateScrollPosition(AppScreen.VodBrowser, it) }, model::updateNavArea, model::onVodSortOrderChanged, model::consumeFocusAction
                )
                AppScreen.SeriesBrowser -> SeriesBrowserScreen(
                    state, model::onSeriesCategorySelected, model::onSeriesSelected,
                    { model.loadPagedSeriesItems(state.selectedSeriesCategoryId, next = false) },
                    { model.updateScrollPosition(AppScreen.SeriesBrowser, it) }, model::updateNavArea, model::onSeriesSortOrderChanged, model::consumeFocusAction
                )
                is AppScreen.VodDetails -> VodDetailsScreen(
                    screen.vodId, state, { model.onVodPlay(screen.vodId) }, model::onVodPlayExternal, model::onToggleFavoriteVod, model::onDownloadVod, model::onBack
                )
                is AppScreen.SeriesDetails -> SeriesDetailsScreen(
                    screen.seriesId, state, { model.onEpisodePlay(screen.seriesId, it) }, model::onEpisodePlayExternal,
                    model::onSeasonSelected, model::onToggleFavoriteSeries, model::onDownloadEpisode, model::onBack
                )
                AppScreen.Search -> SearchScreen(
                    model::onSearch, state.searchResults, model::onChannelPlay, model::onVodSelected, model::onSeriesSelected, model::onBack, state, model::consumeFocusAction
                )
                AppScreen.Downloads -> DownloadsScreen(
                    state, { type, id -> if (type == ContentType.VOD) model.onVodPlay(id) else model.onEpisodePlay("", id) },
                    model::onDeleteDownload, model::cancelDownload, model::onBack, model::updateNavArea, model::consumeFocusAction
                )
                else -> {}
            }
        }
    }

    /** Waits with the main looper running, where the model posts its toasts. */
    private fun waitFor(condition: (AppState) -> Boolean) = compose.waitUntil(20_000) {
        shadowOf(Looper.getMainLooper()).idle()
        condition(model.state.value)
    }

    /**
     * The substring flag is passed straight through to onAllNodesWithText, so a partial text can
     * match.
     */
    private fun waitForText(text: String, substring: Boolean = false) = compose.waitUntil(20_000) {
        shadowOf(Looper.getMainLooper()).idle()
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    /** Clicks the control showing [text] once it is on screen (the lists fill in from the model). */
    private fun click(text: String) {
        waitForText(text)
        // onNodeWithText fails if the text appears on more than one node, so the titles clicked
        // must be unique on screen.
        compose.onNodeWithText(text).performClick()
    }

    /** The scrolling grid that holds the poster titled [name]. */
    private fun grid(name: String) = compose.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText(name)))

    /** The titles in the order the grid shows them, row by row. */
    private fun shownOrder(titles: List<String>) = titles.sortedWith(
        compareBy({ compose.onNodeWithText(it).fetchSemanticsNode().positionInRoot.y }, { compose.onNodeWithText(it).fetchSemanticsNode().positionInRoot.x })
    )
}
