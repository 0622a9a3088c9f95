/*
 * Drives the whole app through its UI to check that provider setup reaches the Live browser and
 * that navigation visits every screen and returns with system back. setUp starts the PanelServer
 * and AccessServer and points the access base URL property at the latter. It sets the
 * UiModeManager mode type to match platform, then builds a MainViewModel on an in-memory Room
 * database and composes App. The model is registered in the activity's ViewModelProvider before
 * setContent, so a MainViewModel lookup on that activity returns the same instance the test reads
 * its state from. The TV subclass reruns the same test with television qualifiers and platform.
 */
package com.belmetix.iptv.unified

import android.app.UiModeManager
import android.content.res.Configuration
import androidx.activity.ComponentActivity
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.room.Room
import androidx.sqlite.driver.AndroidSQLiteDriver
import com.belmetix.iptv.stubs.AccessServer
import com.belmetix.iptv.stubs.PanelServer
import com.belmetix.iptv.unified.db.AndroidAppAccessStore
import com.belmetix.iptv.unified.db.TvDatabase
import com.belmetix.iptv.unified.db.getRoomDatabase
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * App started behind the access gate (bootstrapContent, as activation would) with no provider:
 * the setup form connects to the panel stand-in, then the bottom bar (mobile) or the sidebar
 * (AppNavigationTvTest; one activity per class) reaches every screen and system back returns.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port")
open class AppNavigationTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * Overridden by the TV subclass. setUp reads it to choose the UI mode, and the entries list
     * and the TV-only branches of the test follow it.
     */
    open val platform = PlatformType.MOBILE
    private lateinit var panel: PanelServer
    private lateinit var access: AccessServer
    private lateinit var model: MainViewModel

    @Before
    fun setUp() {
        panel = PanelServer.start()
        access = AccessServer.start()
        // System properties are global to the JVM, so tearDown clears this one to keep the URL
        // from reaching later test classes.
        System.setProperty("iptv.access.baseUrl", access.baseUrl)
        val app = RuntimeEnvironment.getApplication()
        // The mode type is set before PlatformUtils.init, and the assertion after init stops setUp
        // early if the detected platform differs from platform.
        shadowOf(app.getSystemService(UiModeManager::class.java)).setCurrentModeType(
            if (platform == PlatformType.TV) Configuration.UI_MODE_TYPE_TELEVISION else Configuration.UI_MODE_TYPE_NORMAL
        )
        PlatformUtils.init(rule.activity)
        assertEquals(platform, PlatformUtils.getPlatformType())
        // In-memory, so each test starts with empty tables and nothing survives the run.
        val db = getRoomDatabase(Room.inMemoryDatabaseBuilder(app, TvDatabase::class.java), AndroidSQLiteDriver())
        val store = AndroidAppAccessStore(app)
        model = MainViewModel(store)
        model.attachDatabase(db)
        // Awaited before composition, so the first assertion of the test sees a settled screen:
        // ProviderSetup, since no provider is stored.
        runBlocking { model.bootstrapContent() }
        // The factory's initializer hands back the existing model instead of creating one. The
        // lookup stores it in the activity's ViewModelStore.
        ViewModelProvider(rule.activity, viewModelFactory { initializer { model } })[MainViewModel::class.java]
        rule.setContent { App(db, store) }
    }

    @After
    fun tearDown() {
        // Cancelling the scope stops coroutines the model launched, so none of them outlives the
        // servers stopped next.
        model.viewModelScope.cancel()
        panel.stop()
        access.stop()
        System.clearProperty("iptv.access.baseUrl")
    }

    /**
     * Polls the model's state, not the UI, for up to 20 s, and the failure message names the
     * current screen to show where navigation stalled. waitForIdle then lets composition catch up
     * before any UI check.
     */
    private fun waitFor(what: String, cond: (AppState) -> Boolean) {
        rule.waitUntil("$what (on ${model.state.value.currentScreen})", 20_000) { cond(model.state.value) }
        rule.waitForIdle()
    }

    /**
     * Waits up to 10 s for at least one node whose text equals text exactly, since
     * onAllNodesWithText does not match substrings by default.
     */
    private fun shows(text: String) =
        rule.waitUntil("\"$text\" shown", 10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Back goes through the activity's OnBackPressedDispatcher on the UI thread, so it reaches the
     * same callbacks a system back press would.
     */
    private fun back() {
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.waitForIdle()
    }

    /** The sidebar (TV) or bottom bar (mobile) entries App shows, each with the screen it opens. */
    private val entries get() = if (platform == PlatformType.TV) listOf(
        "Search" to AppScreen.Search, "Movies" to AppScreen.VodBrowser, "Series" to AppScreen.SeriesBrowser,
        "Guide" to AppScreen.EpgBrowser, "Settings" to AppScreen.Settings, "Live TV" to AppScreen.LiveBrowser
    ) else listOf(
        "Movies" to AppScreen.VodBrowser, "Series" to AppScreen.SeriesBrowser, "Search" to AppScreen.Search,
        "Settings" to AppScreen.Settings, "Live" to AppScreen.LiveBrowser
    )

    @Test
    fun setupConnects_andTheNavigationReachesEveryScreen_andBackReturns() {
        // No provider is stored, so the app opens on the setup form.
        assertEquals(AppScreen.ProviderSetup, model.state.value.currentScreen)
        // Each field is matched as editable and carrying the label text, so a button or heading
        // with the same word is not picked up.
        rule.onNode(hasSetTextAction() and hasText("Server URL")).performTextInput(panel.baseUrl)
        rule.onNode(hasSetTextAction() and hasText("Username")).performTextInput(panel.username)
        rule.onNode(hasSetTextAction() and hasText("Password")).performTextInput(panel.password)
        rule.onNode(hasSetTextAction() and hasText("Name")).performTextInput("Panel")
        rule.onNodeWithText("Connect").performClick()
        // Waits on Live with the sync finished (not syncing and progress exactly 1f) and the guide
        // message set, so the later screens do not race the catalogue load.
        waitFor("catalogue and guide") {
            it.currentScreen == AppScreen.LiveBrowser && !it.isSyncing && it.syncProgress == 1f && it.epgStatusMessage == "Guide updated"
        }
        // The first visible channel name is checked again after every return to Live, which shows
        // the list came back with it.
        val channel = model.state.value.visibleChannels.first().name
        shows(channel)

        for ((label, screen) in entries) {
            // The sidebar comes before the content, the bottom bar after it.
            val matches = rule.onAllNodes(hasClickAction() and hasText(label, substring = false))
            (if (platform == PlatformType.TV) matches.onFirst() else matches[matches.fetchSemanticsNodes().size - 1]).performClick()
            // The click is followed by waiting for the model's screen, not the UI, to change.
            waitFor(label) { it.currentScreen == screen }
            when (screen) {
                // Search is checked by typing a query and waiting for series results. "Harbour
                // Lights" must be among the items the panel serves.
                AppScreen.Search -> {
                    rule.onNode(hasSetTextAction()).performTextInput("Harbour")
                    waitFor("search results") { it.searchResults.seriesItems.isNotEmpty() }
                    shows("Harbour Lights")
                }
                // For VOD and series, the first item of the model's visible list must appear on
                // screen.
                AppScreen.VodBrowser -> shows(model.state.value.visibleVodItems.first().name)
                AppScreen.SeriesBrowser -> shows(model.state.value.visibleSeriesItems.first().name)
                // The guide loads separately, so the test waits for non-empty guides and for
                // loading to end before it reads the first channel.
                AppScreen.EpgBrowser -> {
                    waitFor("guide") { it.visibleEpgGuides.isNotEmpty() && !it.isEpgLoading }
                    shows(model.state.value.visibleEpgGuides.first().channel.name)
                }
                AppScreen.Settings -> {
                    shows("Active Playlist: Panel")
                    if (platform == PlatformType.MOBILE) { // Settings lists Downloads on mobile only.
                        // The first scrollable container is scrolled until "My Downloads" is
                        // composed, because onNodeWithText cannot find an item that is not yet
                        // laid out.
                        rule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("My Downloads"))
                        rule.onNodeWithText("My Downloads").performClick()
                        // Downloads opens from Settings, so back from it returns to Settings, not
                        // to Live.
                        waitFor("downloads") { it.currentScreen == AppScreen.Downloads }
                        shows("No downloads yet")
                        back()
                        waitFor("back to settings") { it.currentScreen == AppScreen.Settings }
                    }
                }
                else -> {}
            }
            // Live is the root screen: back there brings the exit prompt, so that case is tested
            // after the loop.
            if (screen != AppScreen.LiveBrowser) {
                back()
                waitFor("back from $label") { it.currentScreen == AppScreen.LiveBrowser }
            }
            // Every iteration ends on Live with the first channel shown.
            shows(channel)
        }

        // On Live TV the model takes back first (on TV: D-pad right left the sidebar, back hands
        // focus to it), then App asks to press again to exit.
        ShadowToast.reset()
        // On TV, D-pad right from the focused "Live TV" entry moves the navigation area to the
        // categories. The first back must only return it to the sidebar, with no toast shown since
        // the reset.
        if (platform == PlatformType.TV) {
            rule.onNode(hasClickAction() and hasText("Live TV")).performSemanticsAction(SemanticsActions.RequestFocus)
                .performKeyInput { pressKey(Key.DirectionRight) }
            waitFor("categories") { it.currentNavArea == NavigationArea.CATEGORIES }
            back()
            assertEquals(NavigationArea.SIDEBAR, model.state.value.currentNavArea)
            assertNull(ShadowToast.getTextOfLatestToast())
        }
        // With nothing left for the model to take, back keeps the screen on Live and shows the
        // exit prompt as a toast.
        back()
        assertEquals(AppScreen.LiveBrowser, model.state.value.currentScreen)
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast())
        // A second back straight after the prompt finishes the activity.
        back()
        assertTrue("a second back within 2 s exits", rule.activity.isFinishing)
    }
}

/**
 * Runs the inherited setUp and test with landscape 960x540dp television qualifiers. Overriding
 * platform switches the UI mode, the entry list and the TV branches.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
class AppNavigationTvTest : AppNavigationTest() {
    override val platform = PlatformType.TV
}
