/*
 * Plays a live channel, a movie and a series episode through the real App composable, once for
 * each PlayerEngine, and checks what the engine's own view reports. setUp starts PanelServer and
 * AccessServer, syncs a MainViewModel into an in-memory TvDatabase and waits until it rests on
 * LiveBrowser. Only then does it register that model in the activity's ViewModel store and set App
 * as content. Tests steer by model calls and by clicking controls found by content description,
 * then poll. waitFor reads AppState, and awaitEngine walks the view tree for a PlayerView or
 * VLCVideoLayout and reads its player. tearDown cancels the model's scope before stopping both
 * servers.
 */
package com.belmetix.iptv.unified

import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import androidx.room.Room
import androidx.sqlite.driver.AndroidSQLiteDriver
import com.belmetix.iptv.stubs.AccessServer
import com.belmetix.iptv.stubs.PanelServer
import com.belmetix.iptv.unified.db.AndroidAppAccessStore
import com.belmetix.iptv.unified.db.TvDatabase
import com.belmetix.iptv.unified.db.getRoomDatabase
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.videolan.libvlc.util.VLCVideoLayout

/**
 * PlayerScreen as App shows it, over a MainViewModel synced from the panel stand-in and started
 * behind the access gate, with ExoPlayer and with the libVLC stand-in chosen in the settings.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp")
class PlayerTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private lateinit var panel: PanelServer
    private lateinit var access: AccessServer
    private lateinit var db: TvDatabase
    private lateinit var model: MainViewModel

    @Before
    fun setUp() {
        panel = PanelServer.start()
        access = AccessServer.start()
        // Set before the model or App exist, so anything reading this property finds the local
        // AccessServer. tearDown clears it again so it does not reach other test classes.
        System.setProperty("iptv.access.baseUrl", access.baseUrl)
        PlatformUtils.init(rule.activity)
        val app = RuntimeEnvironment.getApplication()
        // In-memory, so each test starts from an empty database that vanishes with the test.
        db = getRoomDatabase(Room.inMemoryDatabaseBuilder(app, TvDatabase::class.java), AndroidSQLiteDriver())
        val store = AndroidAppAccessStore(app)
        model = MainViewModel(store)
        model.attachDatabase(db)
        // runBlocking makes bootstrapContent finish before the provider is connected.
        runBlocking { model.bootstrapContent() }
        model.onConnectProvider(panel.baseUrl, panel.username, panel.password, "Panel", ProviderType.XTREAM)
        // Sync counts as done only when all three hold: the screen is LiveBrowser, progress has
        // reached 1f and isSyncing is false.
        waitFor("catalogue") { it.currentScreen == AppScreen.LiveBrowser && it.syncProgress == 1f && !it.isSyncing }
        // App takes the model already in the activity's store, as it would after activation.
        ViewModelProvider(rule.activity, viewModelFactory { initializer { model } })[MainViewModel::class.java]
        rule.setContent { App(db, store) }
    }

    @After
    fun tearDown() {
        // Stops the model's coroutines before the servers they may still be calling go away.
        model.viewModelScope.cancel()
        panel.stop()
        access.stop()
        System.clearProperty("iptv.access.baseUrl")
    }

    /**
     * Polls AppState for up to 20 s. Each round lets Compose settle and then sleeps 20 ms, and a
     * timeout names the current screen. The last waitForIdle lets the UI catch up with the state
     * that met the condition.
     */
    private fun waitFor(what: String, cond: (AppState) -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!cond(model.state.value)) {
            check(System.currentTimeMillis() < end) { "Timed out waiting for $what; screen: ${model.state.value.currentScreen}" }
            rule.waitForIdle()
            Thread.sleep(20)
        }
        rule.waitForIdle()
    }

    /**
     * A lazy depth-first walk from the decor view, parent before children, so firstOrNull stops at
     * the first match without visiting the rest of the tree.
     */
    private fun views(v: View = rule.activity.window.decorView): Sequence<View> =
        sequenceOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { views(g.getChildAt(it)) } } ?: emptySequence())

    /** The engine in use: its loaded URL, whether it plays, and its aspect setting. */
    private data class Engine(val url: String?, val playing: Boolean, val aspect: Any?)

    /**
     * The view to look for follows the setting, not what is on screen. Null while that view is
     * absent or has no player yet, so awaitEngine keeps polling. For ExoPlayer, "playing" is
     * playWhenReady and aspect is the PlayerView's resizeMode int. For VLC, it is isPlaying and
     * the player's aspectRatio string.
     */
    private fun engine(): Engine? = when (model.state.value.tvSettings.playerEngine) {
        PlayerEngine.EXOPLAYER -> views().filterIsInstance<PlayerView>().firstOrNull()?.let { v ->
            v.player?.let { Engine(it.currentMediaItem?.localConfiguration?.uri?.toString(), it.playWhenReady, v.resizeMode) }
        }
        PlayerEngine.VLC -> views().filterIsInstance<VLCVideoLayout>().firstOrNull()?.mediaPlayer?.let {
            Engine(it.media?.uri?.toString(), it.isPlaying, it.aspectRatio)
        }
    }

    /**
     * Idles Compose before every check and returns the first snapshot that meets cond. A timeout
     * after 20 s reports the last engine snapshot.
     */
    private fun awaitEngine(what: String, cond: (Engine) -> Boolean): Engine {
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            rule.waitForIdle()
            engine()?.takeIf(cond)?.let { return it }
            check(System.currentTimeMillis() < end) { "Timed out waiting for $what; engine: ${engine()}" }
            Thread.sleep(20)
        }
    }

    /**
     * The title must already be on screen when this runs. Only the engine side is waited for, and
     * it must both hold the URL and be playing.
     */
    private fun assertPlays(title: String, url: String) {
        assertTrue("$title shown", rule.onAllNodesWithText(title).fetchSemanticsNodes().isNotEmpty())
        awaitEngine("$url in the engine") { it.url == url && it.playing }
    }

    /**
     * onNodeWithContentDescription fails unless exactly one node has the "Back" description.
     */
    private fun back(to: AppScreen) {
        rule.onNodeWithContentDescription("Back").performClick()
        waitFor("back to $to") { it.currentScreen == to }
    }

    private fun useEngine(engine: PlayerEngine) {
        model.updateSetting { it.copy(playerEngine = engine) }
        rule.waitForIdle()
    }

    @Test
    fun channelMovieAndEpisode_playOnBothEngines_andBackReturnsWherePlayStarted() {
        // Nothing resets navigation between rounds, so each round begins on whatever screen the
        // previous one left.
        for (choice in PlayerEngine.entries) {
            useEngine(choice)

            // Live play starts wherever the last round ended: Live TV first, then series details.
            val start = model.state.value.currentScreen
            val channel = model.state.value.visibleChannels.first { it.id == "101" }
            model.onChannelPlay(channel.id)
            waitFor("live player") { it.currentScreen == AppScreen.LivePlayer(channel.id) }
            assertPlays(channel.name, channel.streamUrl)
            // Both effects of VlcVideoPlayer start playback at once: neither may report an error.
            assertTrue("$choice: no playback error", rule.onAllNodesWithText("VLC Playback Error").fetchSemanticsNodes().isEmpty())
            // Back must return to the screen recorded in start, not a fixed one, so this checks
            // that the player remembers where play began.
            back(start)

            model.onVodSelected("1001")
            waitFor("movie details") { it.currentScreen == AppScreen.VodDetails("1001") && it.selectedVodItem?.id == "1001" }
            val movie = model.state.value.selectedVodItem!!
            // Played straight from the details screen, so Back must land on VodDetails("1001")
            // again.
            model.onVodPlay(movie.id)
            assertPlays(movie.name, movie.streamUrl)
            back(AppScreen.VodDetails("1001"))

            model.onSeriesSelected("5001")
            waitFor("series details") { it.currentScreen == AppScreen.SeriesDetails("5001") && it.visibleSeriesEpisodes.any { e -> e.id == "60011" } }
            val episode = model.state.value.visibleSeriesEpisodes.first { it.id == "60011" }
            model.onEpisodePlay("5001", episode.id)
            assertPlays(episode.title, episode.streamUrl)
            back(AppScreen.SeriesDetails("5001"))
        }
    }

    @Test
    fun controls_reachTheEngine_andChangeTheChannel() {
        // ORIGINAL zooms, both fixed ratios fit, and STRETCH fills the ExoPlayer frame.
        val exoModes = mapOf(
            AspectRatio.ORIGINAL to AspectRatioFrameLayout.RESIZE_MODE_ZOOM,
            AspectRatio.SIXTEEN_NINE to AspectRatioFrameLayout.RESIZE_MODE_FIT,
            AspectRatio.FOUR_THREE to AspectRatioFrameLayout.RESIZE_MODE_FIT,
            AspectRatio.STRETCH to AspectRatioFrameLayout.RESIZE_MODE_FILL
        )
        // VLC receives a ratio string only for 16:9 and 4:3. ORIGINAL and STRETCH both map to
        // null.
        val vlcRatios = mapOf(AspectRatio.ORIGINAL to null, AspectRatio.SIXTEEN_NINE to "16:9", AspectRatio.FOUR_THREE to "4:3", AspectRatio.STRETCH to null)
        for (choice in PlayerEngine.entries) {
            useEngine(choice)
            val channels = model.state.value.visibleChannels
            val first = channels.first { it.id == "201" }
            // Wraps with modulo: if "201" were the last of six channels, index (5 + 1) % 6 = 0
            // makes the first channel the next one.
            val next = channels[(channels.indexOf(first) + 1) % channels.size]
            model.onChannelPlay(first.id)
            waitFor("live player") { it.currentScreen == AppScreen.LivePlayer(first.id) }
            assertPlays(first.name, first.streamUrl)

            rule.onNodeWithContentDescription("Pause").performClick()
            awaitEngine("paused") { !it.playing }
            rule.onNodeWithContentDescription("Play").performClick()
            awaitEngine("playing") { it.playing }

            // One click per AspectRatio value. The expectation is looked up from whichever ratio
            // the model holds after each click, so the test does not depend on the cycling order.
            repeat(AspectRatio.entries.size) {
                rule.onNodeWithContentDescription("Aspect Ratio").performClick()
                val ratio = model.state.value.playerAspectRatio
                val expected = if (choice == PlayerEngine.EXOPLAYER) exoModes[ratio] else vlcRatios[ratio]
                assertEquals("$choice at $ratio", expected, awaitEngine("$ratio") { it.aspect == expected }.aspect)
            }

            rule.onNodeWithContentDescription("Next Channel").performClick()
            waitFor("next channel") { it.currentScreen == AppScreen.LivePlayer(next.id) }
            assertPlays(next.name, next.streamUrl)
            // Two channels on one stream: the channel's own player session is given it too. Its
            // own stream comes back after, so the next round changes streams again.
            model._state.update { s -> s.copy(visibleChannels = s.visibleChannels.map { if (it.id == first.id) it.copy(streamUrl = next.streamUrl) else it }) }
            // first now carries next's URL, so going back must change the title while the engine
            // keeps playing that same URL.
            rule.onNodeWithContentDescription("Previous Channel").performClick()
            waitFor("previous channel") { it.currentScreen == AppScreen.LivePlayer(first.id) }
            assertPlays(first.name, next.streamUrl)
            // Puts the original entry back so the next engine's round starts from the real
            // catalogue.
            model._state.update { s -> s.copy(visibleChannels = s.visibleChannels.map { if (it.id == first.id) first else it }) }
            back(AppScreen.LiveBrowser)
        }
    }

    @Test
    fun completedDownload_playsFromItsFile_withTheSettingsBufferAndDecoder() {
        // The VLC engine, software decoding and a 5000 ms buffer are all set before the download
        // starts.
        model.updateSetting { it.copy(playerEngine = PlayerEngine.VLC, useHardwareAcceleration = false, playbackBufferSizeMs = 5000) }
        model.onDownloadVod("1002")
        waitFor("download") { it.downloads["1002"]?.status == DownloadStatus.COMPLETED }
        val path = model.state.value.downloads.getValue("1002").localPath!!
        model.onVodPlay("1002")
        // The stand-in plays a local file only when it is there.
        assertPlays("Iron Harbour", "file://$path")
        val media = views().filterIsInstance<VLCVideoLayout>().first().mediaPlayer!!.media!!
        // The 5000 ms buffer setting must appear as this VLC media option, and
        // useHardwareAcceleration = false must turn off the hardware decoder.
        assertTrue(":network-caching=5000" in media.options)
        assertEquals(false, media.hwDecoderEnabled)
    }
}
