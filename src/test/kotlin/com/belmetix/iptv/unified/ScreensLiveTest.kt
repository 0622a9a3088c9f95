/*
 * Drives the app's Compose screens against a real MainViewModel that syncs from the local panel
 * stub, switching the composed platform type between TV and mobile inside each test. setUp starts
 * both stub servers, points the access base URL property at the access stub, gives PlatformUtils a
 * Robolectric activity and builds an in-memory Room database. The model is then attached to that
 * database and bootstrapped before any screen is shown. show() collects model.state into the
 * composition and wires each screen's callbacks to model methods, so a click changes the model and
 * the UI redraws from its new state. Assertions poll model.state through waitFor, which also lets
 * Compose settle, while on() flips the platform state so the same content recomposes under the
 * other type.
 */
package com.belmetix.iptv.unified

import android.app.Activity
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.viewModelScope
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
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The Screens I screens over a MainViewModel synced from the panel stand-in, started behind the
 * access gate; each is composed in the TV and the mobile platform type and wired as App wires it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp")
class ScreensLiveTest {
    @get:Rule
    val rule = createComposeRule()

    private lateinit var panel: PanelServer
    private lateinit var access: AccessServer
    private lateinit var db: TvDatabase
    /**
     * Every model a test creates, so tearDown can cancel each one, including the second model the
     * settings test bootstraps.
     */
    private val models = mutableListOf<MainViewModel>()
    /**
     * The model the screens, waitFor and connected() read; reassigning it redirects all later
     * polling to the new model.
     */
    private lateinit var model: MainViewModel
    /**
     * Observable state, so setting it recomposes the content under a new LocalPlatformType; each
     * test starts on TV.
     */
    private val platform = mutableStateOf(PlatformType.TV)

    @Before
    fun setUp() {
        panel = PanelServer.start()
        access = AccessServer.start()
        // The URL is only known once the access stub has started; tearDown clears the property
        // again.
        System.setProperty("iptv.access.baseUrl", access.baseUrl)
        PlatformUtils.init(Robolectric.buildActivity(Activity::class.java).create().get())
        // A fresh in-memory database per test, so nothing carries over between tests, but every
        // model within one test shares it, which is what lets a second bootstrapped model see the
        // first one's saved settings.
        db = getRoomDatabase(Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), TvDatabase::class.java), AndroidSQLiteDriver())
        model = bootstrapped()
    }

    @After
    fun tearDown() {
        // Stops each model's coroutines, such as a sync or guide refresh still running, before the
        // stub servers go away.
        models.forEach { it.viewModelScope.cancel() }
        panel.stop()
        access.stop()
        System.clearProperty("iptv.access.baseUrl")
    }

    /** A model past the gate, as activation would leave it: database attached, bootstrapContent run. */
    private fun bootstrapped() = MainViewModel(AndroidAppAccessStore(RuntimeEnvironment.getApplication())).also {
        // The model is registered before any work, so tearDown cancels it even if attaching or
        // bootstrapping throws.
        models += it
        it.attachDatabase(db)
        // The database must be attached first; runBlocking returns only once bootstrap has
        // finished, so the returned model's state is already populated.
        runBlocking { it.bootstrapContent() }
    }

    /**
     * Polls the current model's state for up to 20 s, letting Compose go idle and sleeping 20 ms
     * between checks so background sync threads can progress; on timeout, check throws with the
     * last state. The final waitForIdle lets the UI catch up with the state just matched before
     * the caller asserts on nodes.
     */
    private fun waitFor(what: String, cond: (AppState) -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!cond(model.state.value)) {
            check(System.currentTimeMillis() < end) { "Timed out waiting for $what; state: ${model.state.value}" }
            rule.waitForIdle()
            Thread.sleep(20)
        }
        rule.waitForIdle()
    }

    /**
     * Connects the Xtream stub and waits for both the catalogue sync (progress 1, not syncing) and
     * the guide, whose finish is marked by the "Guide updated" message, so screens that need
     * channels and programmes have them.
     */
    private fun connected() {
        model.onConnectProvider(panel.baseUrl, panel.username, panel.password, "Panel", ProviderType.XTREAM)
        waitFor("catalogue and guide") {
            it.currentScreen == AppScreen.LiveBrowser && !it.isSyncing && it.syncProgress == 1f && it.epgStatusMessage == "Guide updated"
        }
    }

    /**
     * Composes once per test; the platform value is read inside setContent, so on() recomposes
     * this same tree rather than building a new one.
     */
    private fun show(content: @Composable (AppState) -> Unit) = rule.setContent {
        CompositionLocalProvider(LocalPlatformType provides platform.value) {
            val state by model.state.collectAsState()
            content(state)
        }
    }

    private fun on(type: PlatformType) {
        platform.value = type
        // Waits for the recomposition, so the next finder sees the layout of the new platform
        // type.
        rule.waitForIdle()
    }

    @Test
    fun providerSetup_emptyEntryShowsError_andTheFormConnects() {
        show { s -> ProviderSetupScreen(s) { server, user, pass, name, type -> model.onConnectProvider(server, user, pass, name, type) } }

        // On mobile, pressing Connect with every field empty must show the validation message
        // without contacting any server.
        on(PlatformType.MOBILE)
        rule.onNodeWithText("Connect").performClick()
        rule.onNodeWithText("Please fill in server, username and password.").assertExists()

        on(PlatformType.TV)
        // Each field is found as an editable node carrying its label text.
        rule.onNode(hasSetTextAction() and hasText("Server URL")).performTextInput(panel.baseUrl)
        rule.onNode(hasSetTextAction() and hasText("Username")).performTextInput(panel.username)
        rule.onNode(hasSetTextAction() and hasText("Password")).performTextInput(panel.password)
        rule.onNode(hasSetTextAction() and hasText("Name")).performTextInput("Panel")
        rule.onNodeWithText("Connect").performClick()
        waitFor("Live TV after sync") { it.currentScreen == AppScreen.LiveBrowser && it.syncProgress == 1f && !it.isSyncing }
        // The provider id joins the server URL and the username with an underscore.
        assertEquals("${panel.baseUrl}_${panel.username}", model.state.value.provider?.id)
        assertEquals("Panel", model.state.value.provider?.name)
    }

    @Test
    fun liveBrowser_categoryShowsItsChannels_andChannelEpgOpensAndCloses() {
        // Catalogue and guide must both be synced, since the test opens a channel's programmes.
        connected()
        // The TV preview plays on the libVLC stand-in; the engines themselves are PlayerTest's.
        model.updateSetting { it.copy(playerEngine = PlayerEngine.VLC) }
        show { s ->
            Box {
                // Wired as the app wires it: on mobile a hover plays the channel, on TV it only
                // selects it for the preview panel.
                LiveBrowserScreen(
                    state = s,
                    onCategorySelected = { model.onCategorySelected(it) },
                    onChannelPlay = { model.onChannelPlay(it) },
                    onChannelHover = { if (platform.value == PlatformType.MOBILE) model.onChannelPlay(it) else model.selectChannelForPreview(it) },
                    onScrollPositionChanged = { model.updateScrollPosition(AppScreen.LiveBrowser, it) },
                    onMoveToNavArea = { model.updateNavArea(it) },
                    onFocusRequested = { model.consumeFocusAction() },
                    onShowEpg = { model.showChannelEpg(it) },
                    onChannelPlayExternal = { model.onChannelPlayExternal(it) }
                )
                // The modal is composed only while the model says it is visible; its title falls
                // back to the raw channel id when that channel is not in the visible list.
                if (s.isEpgModalVisible) {
                    ChannelEpgModal(
                        channelName = s.visibleChannels.find { it.id == s.selectedEpgChannelId }?.name ?: s.selectedEpgChannelId,
                        programmes = s.epgDetailProgrammes,
                        onDismiss = { model.closeEpgModal() }
                    )
                }
            }
        }
        // For one platform: selecting a category must show one of its channels and hide a channel
        // of another category, then the first Guide button must open a modal whose text mentions
        // "of <channel>", and Close must dismiss it.
        fun check(type: PlatformType, category: String, channel: String, other: String) {
            on(type)
            rule.onNodeWithText(category).performClick()
            // Category selection loads channels asynchronously, so the model's list is awaited
            // before the UI is checked.
            waitFor("$category channels") { s -> s.visibleChannels.any { it.name == channel } && s.visibleChannels.none { it.name == other } }
            rule.onNodeWithText(channel).assertExists()
            rule.onNodeWithText(other).assertDoesNotExist()

            // The first Guide button belongs to the first listed channel, which the "of $channel"
            // check expects to be the named one.
            rule.onAllNodesWithContentDescription("Guide")[0].performClick()
            waitFor("$channel EPG") { it.isEpgModalVisible && it.epgDetailProgrammes.isNotEmpty() }
            rule.onNodeWithContentDescription("Close").assertExists()
            assertTrue(rule.onAllNodesWithText("of $channel", substring = true).fetchSemanticsNodes().isNotEmpty())
            rule.onNodeWithContentDescription("Close").performClick()
            waitFor("EPG closed") { !it.isEpgModalVisible }
            rule.onNodeWithContentDescription("Close").assertDoesNotExist()
        }
        check(PlatformType.TV, "Sports", "Goal Arena", "World News 24")

        // TV focus hand-offs: the sidebar's move right focuses the selected category; D-pad right
        // there moves to the channel list, whose focused channel shows in the preview panel.
        rule.onRoot().performKeyInput { pressKey(Key.ShiftLeft) }
        // Asks the model for the categories hand-off; the wait below holds until the screen has
        // consumed that focus request through onFocusRequested.
        model.onMoveToCategories()
        waitFor("categories focus consumed") { it.pendingFocusAction == FocusAction.NONE }
        rule.onNodeWithText("Sports").assertIsFocused().performKeyInput { pressKey(Key.DirectionRight) }
        // "201" is Goal Arena's id; right from the focused category must move the navigation area
        // to the content and fill the preview with that channel and its programmes.
        waitFor("preview of Goal Arena") { it.currentNavArea == NavigationArea.CONTENT && it.previewChannelId == "201" && it.previewChannelEpg.isNotEmpty() }
        // Goal Arena shows twice: its row in the list and its name in the preview panel.
        assertEquals(2, rule.onAllNodesWithText("Goal Arena").fetchSemanticsNodes().size)

        // Mobile reverses the pair, so the list must switch back from Sports to News.
        check(PlatformType.MOBILE, "News", "World News 24", "Goal Arena")
    }

    @Test
    @Config(qualifiers = "w1600dp-h800dp-xhdpi")
    fun epgGrid_showsTheProgrammesOfACategory_andAProgrammePlaysItsChannel() {
        connected()
        // The guide section is selected on the model before composing, so the grid opens with its
        // categories.
        model.onSidebarSelect(AppScreen.EpgBrowser)
        val hour = 3_600_000L
        // Two hours past the grid's start, so the guide opens scrolled well into its hours.
        show { s ->
            EpgGridScreen(
                state = s.copy(currentTimeMs = s.currentTimeMs + 2 * hour),
                onCategorySelected = model::onEpgCategorySelected,
                onChannelPlay = model::onChannelPlay,
                onChannelPlayExternal = model::onChannelPlayExternal,
                onLoadMore = model::loadMoreEpg,
                onBack = { model.onBack() },
                onFocusRequested = { model.consumeFocusAction() }
            )
        }
        // The guide's title confirms the grid composed.
        rule.onNodeWithText("TV Guide").assertExists()
        // Waits for the loaded guide to contain the channel, then requires a node whose text
        // starts with the channel name plus a space, as programme titles here do.
        fun check(type: PlatformType, category: String, channel: String) {
            on(type)
            rule.onNodeWithText(category).performClick()
            waitFor("$category guide") { s -> !s.isEpgLoading && s.visibleEpgGuides.any { it.channel.name == channel } }
            assertTrue(rule.onAllNodesWithText("$channel ", substring = true).fetchSemanticsNodes().isNotEmpty())
        }
        check(PlatformType.MOBILE, "News", "World News 24")
        check(PlatformType.TV, "Sports", "Goal Arena")

        // At 8 dp a minute: cards stand at their start times, the guide opens 100 dp before the
        // clock, and a focused programme ending past the first 800 dp of the row scrolls in.
        val gridStart = System.currentTimeMillis() / hour * hour
        // Goal Arena's programmes still running at or after the grid's start, in start order;
        // programmes[0] is taken to start at gridStart, so it sits at offset 0.
        val programmes = model.state.value.visibleEpgGuides.first { it.channel.name == "Goal Arena" }.programmes
            .filter { it.stopMillis > gridStart }.sortedBy { it.startMillis }
        // Left edge of a node in dp within the root.
        fun left(text: String) = rule.onNodeWithText(text).getUnclippedBoundsInRoot().left.value
        // The channel name stands 40 dp into its 140 dp column; a card 1 dp into its place.
        fun scroll() = left("Goal Arena") + 101 - left(programmes[0].title)
        // Adjacent cards stand 480 dp apart, which at 8 dp a minute is one hour per programme,
        // within 2 dp.
        assertEquals(480f, left(programmes[1].title) - left(programmes[0].title), 2f)
        // Expected scroll is whole minutes from the grid start to the shifted clock, times 8,
        // minus 100: clock 10:37 shifted to 12:37 with the grid at 10:00 gives 157 × 8 − 100 =
        // 1156 dp.
        assertEquals((model.state.value.currentTimeMs + 2 * hour - gridStart) / 60_000 * 8f - 100, scroll(), 2f)
        // The first card whose end, 480 × (k + 1) dp, lies past the visible 800 dp: with a scroll
        // of 1156 the edge is 1956, so k = 4, ending at 2400.
        val k = programmes.indices.first { 480 * (it + 1) > scroll() + 800 }
        rule.onNodeWithText(programmes[k].title).performSemanticsAction(SemanticsActions.RequestFocus)
        rule.waitForIdle()
        // Focusing that card must scroll so its end sits 700 dp into the row: k = 4 gives 2400 −
        // 700 = 1700 dp.
        assertEquals(480f * (k + 1) - 700, scroll(), 2f)
        // Clicking any of Goal Arena's programme cards must open the player on its channel, 201.
        rule.onAllNodesWithText("Goal Arena ", substring = true)[0].performSemanticsAction(SemanticsActions.OnClick)
        waitFor("player") { it.currentScreen == AppScreen.LivePlayer("201") }
    }

    @Test
    fun settings_togglesReachTheModel_andStayAfterBootstrap() {
        show { s ->
            SettingsScreen(
                state = s,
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
        // Scrolls the scrollable list until the title is shown, then clicks the toggle whose
        // parent also holds that title, which is the switch in the same row.
        fun toggle(title: String) {
            rule.onNode(hasScrollAction()).performScrollToNode(hasText(title))
            rule.onNode(isToggleable() and hasParent(hasAnyDescendant(hasText(title)))).performClick()
        }

        on(PlatformType.TV)
        toggle("Auto-Refresh Guide")
        waitFor("guide auto-refresh off") { !it.tvSettings.autoRefreshEpg }
        on(PlatformType.MOBILE)
        toggle("Hardware Acceleration")
        waitFor("hardware acceleration off") { !it.tvSettings.useHardwareAcceleration }

        // A second model bootstrapped on the same database must load both toggles as off, proving
        // they were stored and not only held in state.
        model = bootstrapped()
        val settings = model.state.value.tvSettings
        assertFalse(settings.autoRefreshEpg)
        assertFalse(settings.useHardwareAcceleration)
    }

    @Test
    fun manageCategories_moveAndHideReachTheModel() {
        connected()
        show { s ->
            ManageCategoriesScreen(
                state = s,
                onMoveUp = { type, id -> model.onMoveCategory(type, id, true) },
                onMoveDown = { type, id -> model.onMoveCategory(type, id, false) },
                onMoveTop = { type, id -> model.onMoveCategoryToTop(type, id) },
                onToggleVisibility = { type, id -> model.onToggleCategoryVisibility(type, id) },
                onBack = { model.onBack() }
            )
        }
        on(PlatformType.TV)
        // The second row's Move up button, which the wait expects to put Sports (id 2) ahead of id
        // 1.
        rule.onAllNodesWithContentDescription("Move up")[1].performClick()
        waitFor("Sports first") { s -> s.manageLiveCategories.map { it.id } == listOf("2", "1", "3") }
        // Hiding the third row (id 3) keeps it in the management list, last and marked hidden, but
        // removes it from the browsing categories.
        rule.onAllNodesWithContentDescription("Hide")[2].performClick()
        waitFor("Télé Française hidden") { s -> s.manageLiveCategories.last().isHidden && s.categories.none { it.id == "3" } }
        // The hidden row now offers Show instead of Hide.
        rule.onNodeWithContentDescription("Show").assertExists()

        on(PlatformType.MOBILE)
        // The Series tab lists the series categories; Move to top on its second row must put 21
        // ahead of 20.
        rule.onNodeWithText("Series").performClick()
        rule.onAllNodesWithContentDescription("Move to top")[1].performClick()
        waitFor("series order") { s -> s.manageSeriesCategories.map { it.id } == listOf("21", "20") }
    }
}
