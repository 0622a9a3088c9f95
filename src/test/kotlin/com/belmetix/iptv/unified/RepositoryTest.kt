/*
 * Checks LiveRepository, XtreamClient, the XMLTV parsing entry points and DownloadManager over
 * HTTP against a fresh PanelServer started for each test. Expected values come from that server's
 * fixed catalogue, and expected stream URLs are rebuilt from its base URL and credentials by
 * streamUrl. Catalogue calls report results through callbacks, which the tests collect into lists
 * before asserting. Accented names are checked through sync, details and guide parsing. The
 * failure tests check that an exception thrown by a consumer ends the stream or parse with that
 * same message. The download test needs PlatformUtils initialised with an activity and an
 * in-memory database for DownloadManager.
 */
package com.belmetix.iptv.unified

import android.app.Activity
import androidx.room.Room
import androidx.sqlite.driver.AndroidSQLiteDriver
import com.belmetix.iptv.stubs.PanelServer
import com.belmetix.iptv.unified.db.TvDatabase
import io.ktor.client.request.header
import io.ktor.client.request.prepareGet
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlin.concurrent.thread
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** LiveRepository, the XMLTV path and DownloadManager against the panel stand-in. */
@RunWith(RobolectricTestRunner::class)
class RepositoryTest {
    private lateinit var panel: PanelServer
    /**
     * JUnit makes a new test instance per test, so each test gets its own repository.
     */
    private val repository = LiveRepository()

    @Before
    fun start() {
        panel = PanelServer.start()
    }

    @After
    fun stop() = panel.stop()

    /**
     * The password defaults to the panel's own, and a different one is passed only to test
     * refusal.
     */
    private fun xtream(password: String = panel.password) =
        ProviderConfig(name = "Panel", serverUrl = panel.baseUrl, username = panel.username, password = password)

    /**
     * Follows the base/type/username/password/id layout that the repository is expected to produce
     * for live, movie and series streams.
     */
    private fun streamUrl(type: String, id: String) = "${panel.baseUrl}/$type/${panel.username}/${panel.password}/$id"

    @Test
    fun xtreamCatalogueLoadsWithNonAsciiNames() = runBlocking {
        val provider = xtream()
        val account = repository.loadAccountInfo(provider)
        assertEquals("Active", account.status)
        assertEquals("1893456000", account.expiryDate)
        assertEquals("2", account.maxConnections)

        val liveCategories = mutableListOf<LiveCategory>()
        val channels = mutableListOf<LiveChannel>()
        // Categories and channels arrive through separate callbacks, possibly in several batches,
        // so both are appended to rather than replaced.
        repository.syncLive(provider, { liveCategories += it }, { channels += it })
        // Order matters: "all" must come first, ahead of categories 1, 2 and 3.
        assertEquals(listOf("all", "1", "2", "3"), liveCategories.map { it.id })
        assertEquals("Télé Française", liveCategories.last().name)
        assertEquals(6, channels.size)
        assertEquals("2", channels.first { it.name == "Ñandú Deportes" }.categoryId)
        assertEquals(streamUrl("live", "101.m3u8"), channels.first { it.id == "101" }.streamUrl)

        val vodCategories = mutableListOf<VodCategory>()
        val movies = mutableListOf<VodItem>()
        repository.syncVod(provider, { vodCategories += it }, { movies += it })
        assertEquals("Comédie", vodCategories.last().name)
        val film = movies.first { it.id == "1001" }
        assertEquals(2019, film.year)
        assertEquals(1704153600000L, film.addedDate)
        assertEquals(streamUrl("movie", "1002.mkv"), movies.first { it.id == "1002" }.streamUrl)
        val details = repository.loadVodDetails(provider, movies.first { it.name == "Le Petit Café" })
        assertEquals("Un café à Lyon change trois fois de propriétaire en un été.", details.synopsis)

        val seriesCategories = mutableListOf<SeriesCategory>()
        val series = mutableListOf<SeriesItem>()
        repository.syncSeries(provider, { seriesCategories += it }, { series += it })
        assertEquals(listOf("all", "20", "21"), seriesCategories.map { it.id })
        // The third part of the returned triple holds the episodes, ordered by season and then
        // episode.
        val (_, seasons, episodes) = repository.loadSeriesDetails(provider, series.first { it.id == "5001" })
        assertEquals(listOf(1, 2), seasons.map { it.seasonNumber })
        assertEquals(listOf("60011", "60012", "60021"), episodes.map { it.id })
        assertEquals(streamUrl("series", "60021.mkv"), episodes.last().streamUrl)
        assertEquals("A storm cuts the town off.", episodes.last().synopsis)
        val château = repository.loadSeriesDetails(provider, series.first { it.name == "Les Saisons du Château" })
        // An episode title joins the series name, the SxxEyy code and the episode's own name, here
        // with accents in the first and last parts.
        assertEquals("Les Saisons du Château - S01E01 - Été", château.third.first().title)
    }

    @Test
    fun wrongPasswordIsRefused() = runBlocking {
        // runCatching turns the thrown error into a value, so its message can be compared.
        val error = runCatching { repository.loadLive(xtream(password = "wrong")) }.exceptionOrNull()
        assertEquals("Invalid provider credentials", error?.message)
    }

    @Test
    fun m3uPlaylistGivesChannelsUnderTheirGroups() = runBlocking {
        // For M3U, serverUrl is the playlist URL itself, and no credentials are needed.
        val provider = ProviderConfig(name = "List", serverUrl = panel.m3uUrl, username = "", password = "", type = ProviderType.M3U)
        val (categories, channels) = repository.loadLive(provider)
        // An "All Channels" entry comes first, followed by one category per playlist group, in
        // playlist order.
        assertEquals(listOf("All Channels", "News", "Sports", "Télé Française"), categories.map { it.name })
        val news = categories.first { it.name == "News" }.id
        assertEquals(listOf("World News 24", "City Report"), channels.filter { it.categoryId == news }.map { it.name })
        val french = channels.first { it.name == "Cinéma Étoile" }
        assertEquals(categories.last().id, french.categoryId)
        // The guide id is taken from the playlist entry, not from the channel name.
        assertEquals("cinemaetoile.fr", french.epgChannelId)
        assertEquals(streamUrl("live", "302.ts"), french.streamUrl)
    }

    @Test
    fun xmltvGuideGivesProgrammesAndNowNext() = runBlocking {
        val provider = xtream()
        val channels = repository.loadLive(provider).second
        val programmes = mutableListOf<LiveProgramme>()
        // loadEpg passes programmes to the callback in batches and returns the channels with their
        // now/next fields filled in.
        val guided = repository.loadEpg(provider, channels, { programmes += it }) { _, _ -> }
        // Five channels carry a guide id, eight programmes each; the sixth keeps its placeholder.
        assertEquals(40, programmes.size)
        // Read after the guide loads. The panel's programmes must therefore span the current time
        // for current to be found.
        val now = System.currentTimeMillis()
        val cafe = programmes.filter { it.channelId == "301" }.sortedBy { it.startMillis }
        val current = cafe.first { it.startMillis <= now && now < it.stopMillis }
        // current + 1 in start order. This throws if the current programme is the channel's last.
        val next = cafe[cafe.indexOf(current) + 1]
        val channel = guided.first { it.id == "301" }
        assertEquals(current.title, channel.nowTitle)
        assertTrue(current.title.startsWith("Télé Café "))
        // Times are compared in the same HH:mm form that PlatformUtils.formatTime gives.
        assertEquals(PlatformUtils.formatTime(current.startMillis, "HH:mm"), channel.nowTime)
        assertEquals(next.title, channel.nextTitle)
        assertEquals(PlatformUtils.formatTime(next.startMillis, "HH:mm"), channel.nextTime)
        // Channel 202 has no guide programmes, so its now title stays "Live".
        assertEquals("Live", guided.first { it.id == "202" }.nowTitle)

        // The same guide sent gzip-compressed and plain goes through parseXmltvResponse alike.
        val url = "${panel.baseUrl}/xmltv.php?username=${panel.username}&password=${panel.password}"
        // The panel is asked for a gzip body once and a plain one once. Both must yield all 40
        // programmes, summed over the batches passed to the callback.
        for (encoding in listOf("gzip", "identity")) {
            var count = 0
            HttpClientProvider.create().prepareGet(url) { header("Accept-Encoding", encoding) }.execute { response ->
                parseXmltvResponse(url, repository, channels, { _, _ -> }, { count += it.size }, response)
            }
            assertEquals(encoding, 40, count)
        }
    }

    @Test
    fun aFailingConsumerStopsTheCatalogueStreamAndTheGuideParse() {
        val client = XtreamClient(panel.baseUrl, panel.username, panel.password)
        // The consumer throws at its first batch. The error must come out of streamLiveStreams
        // with its own message, not be swallowed or replaced.
        val thrown = runCatching { runBlocking { client.streamLiveStreams { error("store full") } } }.exceptionOrNull()
        assertEquals("store full", thrown?.message)

        // More programmes than the parser buffers events: storing the first batch fails while the
        // parser waits on a full buffer.
        val xml = Buffer().writeUtf8("<tv><channel id=\"x\"><display-name>X</display-name></channel>")
        repeat(5000) { xml.writeUtf8("<programme start=\"20260101000000 +0000\" stop=\"20260101010000 +0000\" channel=\"x\"><title>P$it</title></programme>") }
        xml.writeUtf8("</tv>")
        val channel = LiveChannel(id = "1", categoryId = "c", name = "X", epgChannelId = "x", nowTitle = "", nextTitle = "", streamUrl = "")
        // A daemon thread, so a parser stuck on its buffer cannot keep the JVM alive. The consumer
        // waits 500 ms before failing, which gives the parser time to fill its buffer.
        val parse = thread(isDaemon = true) {
            runBlocking { XmltvGuideParser().parseGuide(xml, listOf(channel), { _, _ -> }) { delay(500); error("disk full") } }
        }
        // Waits at most 20 s. The assertion then shows whether the parser thread ended after the
        // consumer failed.
        parse.join(20_000)
        assertFalse("the guide parse still waits", parse.isAlive)
    }

    @Test
    fun downloadCompletesAndCancelRemovesIt() = runBlocking {
        // Given an activity before getInternalDownloadFolder is called below.
        PlatformUtils.init(Robolectric.buildActivity(Activity::class.java).get())
        val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), TvDatabase::class.java)
            .setDriver(AndroidSQLiteDriver())
            .setQueryCoroutineContext(Dispatchers.IO)
            .build()
        val manager = DownloadManager(db)
        val updates = mutableListOf<DownloadItem>()
        // The collector runs on IO while the test thread reads the list, hence the lock around
        // each append.
        val collector = launch(Dispatchers.IO) { manager.downloadUpdates.collect { synchronized(updates) { updates += it } } }
        // Polls every 100 ms. withTimeout throws if the status has not appeared within 20 s.
        suspend fun awaitUpdate(id: String, status: DownloadStatus) = withTimeout(20_000) {
            while (synchronized(updates) { updates.none { it.id == id && it.status == status } }) delay(100)
        }
        val folder = PlatformUtils.getInternalDownloadFolder()

        manager.enqueue(DownloadItem("1001", "Night Runner", ContentType.VOD, streamUrl("movie", "1001.mp4"), "$folder/1001.mp4"))
        awaitUpdate("1001", DownloadStatus.COMPLETED)
        // 16 × 1024 = 16384 bytes on disk, the same total the progress updates report.
        assertEquals(16 * 1024L, File("$folder/1001.mp4").length())
        // At least one update must show the download part-way done, with the full size already
        // known.
        assertTrue(updates.any { it.id == "1001" && it.status == DownloadStatus.DOWNLOADING && it.totalSize == 16 * 1024L && it.downloadedSize > 0 })

        // A socket that accepts and never answers keeps the next download running until cancelled.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { silent ->
            manager.enqueue(DownloadItem("2", "Stalled", ContentType.VOD, "http://127.0.0.1:${silent.localPort}/2.mp4", "$folder/2.mp4"))
            awaitUpdate("2", DownloadStatus.DOWNLOADING)
            // After the one-second pause, the row must be gone from the database and the partial
            // file removed.
            manager.cancel("2")
            delay(1_000)
            assertNull(db.dao().getDownloadById("2"))
            assertFalse(File("$folder/2.mp4").exists())
        }
        // runBlocking waits for its child coroutines, and this collect never ends on its own, so
        // it must be cancelled for the test to return.
        collector.cancel()
    }
}
