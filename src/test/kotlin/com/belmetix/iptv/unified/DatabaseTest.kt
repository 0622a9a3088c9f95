/*
 * Checks TvDatabaseDao against the database DatabaseProvider builds, which keeps its rows across
 * close and reopen. setUp opens a connection and tearDown closes whichever one is current. Small
 * helpers build VOD, series and provider rows in which only the fields the assertions use vary.
 * Each test seeds rows through upserts and then reads them back through the query under test. The
 * tests cover provider activation, category order and hiding, channels and favourites, paged sorts
 * and search, programme windows and cleanup, settings, downloads, series details and the content
 * purge.
 */
package com.belmetix.iptv.unified

import androidx.sqlite.driver.AndroidSQLiteDriver
import com.belmetix.iptv.unified.db.DatabaseProvider
import com.belmetix.iptv.unified.db.DownloadEntity
import com.belmetix.iptv.unified.db.FavoriteChannelEntity
import com.belmetix.iptv.unified.db.FavoriteSeriesEntity
import com.belmetix.iptv.unified.db.FavoriteVodEntity
import com.belmetix.iptv.unified.db.LiveCategoryEntity
import com.belmetix.iptv.unified.db.LiveChannelEntity
import com.belmetix.iptv.unified.db.LiveProgrammeEntity
import com.belmetix.iptv.unified.db.ProviderConfigEntity
import com.belmetix.iptv.unified.db.SeriesCategoryEntity
import com.belmetix.iptv.unified.db.SeriesEpisodeEntity
import com.belmetix.iptv.unified.db.SeriesItemEntity
import com.belmetix.iptv.unified.db.SeriesSeasonEntity
import com.belmetix.iptv.unified.db.SettingsEntity
import com.belmetix.iptv.unified.db.TvDatabase
import com.belmetix.iptv.unified.db.TvDatabaseDao
import com.belmetix.iptv.unified.db.VodCategoryEntity
import com.belmetix.iptv.unified.db.VodItemEntity
import com.belmetix.iptv.unified.db.getRoomDatabase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The app's database file, opened the way MainActivity opens it, against the DAO rules the jobs
 * rest on. Between them the tests run every DAO method, so a query naming a table or column that
 * TvDatabase_Impl's DDL lacks fails here.
 */
@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    /**
     * Both fields are lateinit because the provider test replaces them when it reopens the
     * database mid-test.
     */
    private lateinit var db: TvDatabase
    private lateinit var dao: TvDatabaseDao

    /**
     * Uses the same builder and driver as the app, so a second call opens the same stored data.
     */
    private fun open() = getRoomDatabase(DatabaseProvider(RuntimeEnvironment.getApplication()).builder, AndroidSQLiteDriver())

    @Before fun setUp() { db = open(); dao = db.dao() }

    @After fun tearDown() = db.close()

    /**
     * Only id, category, name, rating, year and added time vary. The three nulls and the fixed
     * "mkv" value are not asserted on, and the URL is derived from the id.
     */
    private fun vod(id: String, cat: String, name: String, rating: String, year: Int, added: Long) =
        VodItemEntity(id, cat, name, null, null, null, rating, year, added, "mkv", "http://s/$id.mkv")

    /**
     * The same as vod, for series rows, which take no container or URL arguments.
     */
    private fun series(id: String, cat: String, name: String, rating: String, year: Int, added: Long) =
        SeriesItemEntity(id, cat, name, null, null, null, rating, year, added)

    /**
     * The connection fields are fixed; only the id and the active flag vary.
     */
    private fun provider(id: String, active: Boolean) = ProviderConfigEntity(id, "P $id", "http://127.0.0.1", "u", "p", "XTREAM", active)

    @Test
    fun providerConfigIsSavedActivatedAndKeptAcrossReopen() = runBlocking {
        dao.upsertProvider(provider("a", true))
        // Switching: clear the flag, then save the new one active.
        dao.unsetActiveProviders()
        // "a" was saved active and "b" is saved active after the flags were cleared, so exactly
        // one row is active.
        dao.upsertProvider(provider("b", true))
        assertEquals("b", dao.getActiveProvider()?.id)
        // The expected order puts a's row first, showing that its flag was cleared rather than the
        // row being dropped.
        assertEquals(listOf(false, true), dao.getAllProviders().map { it.isActive })

        // Closing and reopening shows the active flag is stored in the database, not held in
        // memory.
        db.close()
        db = open(); dao = db.dao()
        assertEquals("b", dao.getActiveProvider()?.id)
        // Deleting the active provider leaves none active; "a" is not promoted in its place.
        dao.deleteProvider("b")
        assertNull(dao.getActiveProvider())
        assertEquals(listOf("a"), dao.getAllProviders().map { it.id })
    }

    @Test
    fun categoriesUpsertByKeyFollowSortOrderAndHide() = runBlocking {
        // The ids are inserted as b, a, c with no order set, yet the live list comes back a, b, c.
        dao.upsertLiveCategories(listOf("b", "a", "c").map { LiveCategoryEntity(it, "L$it") })
        dao.upsertVodCategories(listOf("b", "a", "c").map { VodCategoryEntity(it, "V$it") })
        dao.upsertSeriesCategories(listOf("b", "a", "c").map { SeriesCategoryEntity(it, "S$it") })
        // Upserting id "a" again renames it in place; the list still has three rows.
        dao.upsertLiveCategories(listOf(LiveCategoryEntity("a", "Renamed")))
        assertEquals(listOf("a" to "Renamed", "b" to "Lb", "c" to "Lc"), dao.getLiveCategories().map { it.id to it.name })

        // Moving to the top gives a sort order below the others; the list follows it.
        dao.updateLiveCategoryOrder("c", -1)
        dao.updateVodCategoryOrder("c", -1)
        // Series b at 5 sorts after a and c, which keep their default order, giving a, c, b. Live
        // and VOD c at -1 sorts ahead of the rest, giving c, a, b.
        dao.updateSeriesCategoryOrder("b", 5)
        // Hiding only sets isHidden. The hidden rows still come back from the category queries, so
        // the tests filter for them.
        dao.updateLiveCategoryVisibility("a", true)
        dao.updateVodCategoryVisibility("b", true)
        dao.updateSeriesCategoryVisibility("c", true)
        assertEquals(listOf("c", "a", "b"), dao.getLiveCategories().map { it.id })
        assertEquals(listOf("c", "a", "b"), dao.getVodCategories().map { it.id })
        assertEquals(listOf("a", "c", "b"), dao.getSeriesCategories().map { it.id })
        assertEquals(listOf("a"), dao.getLiveCategories().filter { it.isHidden }.map { it.id })
        assertEquals(listOf("b"), dao.getVodCategories().filter { it.isHidden }.map { it.id })
        assertEquals(listOf("c"), dao.getSeriesCategories().filter { it.isHidden }.map { it.id })
    }

    @Test
    fun channelsByCategoryAndFavouriteToggle() = runBlocking {
        // Five channels: even numbers go to "news" and odd numbers to "sport", so news holds c2
        // and c4.
        dao.upsertLiveChannels((1..5).map { LiveChannelEntity("c$it", if (it % 2 == 0) "news" else "sport", "Ch $it", null, null, "Live", null, null, "Loading guide…", null, "http://s/$it.m3u8") })
        assertEquals(5, dao.getAllLiveChannels().size)
        // Sorted because the test asserts membership, not query order.
        assertEquals(listOf("c2", "c4"), dao.getLiveChannelsByCategory("news").map { it.id }.sorted())

        // c1, saved with 2 as its last argument, is listed before c3 with 1, so the larger value
        // comes first.
        dao.upsertFavoriteChannel(FavoriteChannelEntity("c3", "prov", "Ch 3", null, 1))
        dao.upsertFavoriteChannel(FavoriteChannelEntity("c1", "prov", "Ch 1", null, 2))
        assertTrue(dao.isChannelFavorite("c3"))
        assertEquals(listOf("c1", "c3"), dao.getFavoriteLiveChannels().map { it.id })
        // Removing a favourite is done by channel id and leaves the other favourites in place.
        dao.deleteFavoriteChannel("c3")
        assertFalse(dao.isChannelFavorite("c3"))
        assertEquals(listOf("c1"), dao.getFavoriteLiveChannels().map { it.id })
    }

    @Test
    fun vodAndSeriesPagesSortsSearchAndFavourites() = runBlocking {
        // The same three rows go into both tables: 1 = Beta, 7.5, 2001, added 300; 2 = Alpha, 9.0,
        // 2010, added 100; 3 = Gamma, 5.0, 1999, added 200. Items 1 and 2 are in m1.
        dao.upsertVodItems(listOf(vod("1", "m1", "Beta", "7.5", 2001, 300), vod("2", "m1", "Alpha", "9.0", 2010, 100), vod("3", "m2", "Gamma", "5.0", 1999, 200)))
        dao.upsertSeriesItems(listOf(series("1", "m1", "Beta", "7.5", 2001, 300), series("2", "m1", "Alpha", "9.0", 2010, 100), series("3", "m2", "Gamma", "5.0", 1999, 200)))
        // Each query pair must give the same ids in the same order, joined into one string.
        fun both(expected: String, v: List<VodItemEntity>, s: List<SeriesItemEntity>) {
            assertEquals(expected, v.joinToString("") { it.id })
            assertEquals(expected, s.joinToString("") { it.id })
        }
        // Newest first, paged by limit and offset.
        both("13", dao.getVodItemsPaged(2, 0), dao.getSeriesItemsPaged(2, 0))
        // By added time (300, 200, 100) the order is 1, 3, 2, so a page of 2 at offset 2 leaves
        // only 2.
        both("2", dao.getVodItemsPaged(2, 2), dao.getSeriesItemsPaged(2, 2))
        // Within m1, newest first gives 1 (added 300) then 2 (added 100).
        both("12", dao.getVodItemsByCategoryPaged("m1", 10, 0), dao.getSeriesItemsByCategoryPaged("m1", 10, 0))
        // Highest rating first: 9.0, 7.5, 5.0 gives 2, 1, 3. With limit 1 in m1, only 2 remains.
        both("213", dao.getVodItemsPagedRating(10, 0), dao.getSeriesItemsPagedRating(10, 0))
        both("2", dao.getVodItemsByCategoryPagedRating("m1", 1, 0), dao.getSeriesItemsByCategoryPagedRating("m1", 1, 0))
        // By name, Alpha, Beta, Gamma gives 2, 1, 3. In m1, offset 1 skips Alpha and leaves 1.
        both("213", dao.getVodItemsPagedAlphabetical(10, 0), dao.getSeriesItemsPagedAlphabetical(10, 0))
        both("1", dao.getVodItemsByCategoryPagedAlphabetical("m1", 10, 1), dao.getSeriesItemsByCategoryPagedAlphabetical("m1", 10, 1))
        // Newest year first: 2010, 2001, 1999 gives 2, 1, 3, and within m1 it gives 2, 1.
        both("213", dao.getVodItemsPagedYear(10, 0), dao.getSeriesItemsPagedYear(10, 0))
        both("21", dao.getVodItemsByCategoryPagedYear("m1", 10, 0), dao.getSeriesItemsByCategoryPagedYear("m1", 10, 0))
        // "amm" occurs only inside "Gamma", so search matches substrings of the name.
        both("3", dao.searchVod("amm"), dao.searchSeries("amm"))
        // Three items in total and two in m1, in each table.
        assertEquals(listOf(3, 2, 3, 2), listOf(dao.getVodItemsCount(), dao.getVodItemsByCategoryCount("m1"), dao.getSeriesItemsCount(), dao.getSeriesItemsByCategoryCount("m1")))

        // Upsert replaces the row with the same key.
        dao.upsertVodItems(listOf(vod("2", "m1", "Alpha 2", "9.0", 2010, 100)))
        dao.upsertSeriesItems(listOf(series("2", "m1", "Alpha 2", "9.0", 2010, 100)))
        assertEquals("Alpha 2", dao.getVodItemById("2")?.name)
        assertEquals("Alpha 2", dao.getSeriesItemById("2")?.name)
        // The count stays at 3, so the upsert replaced the row instead of adding one.
        assertEquals(3, dao.getVodItemsCount())

        // Favourites: newest favourite first, toggled off by id.
        dao.upsertFavoriteVod(FavoriteVodEntity("3", "prov", "Gamma", null, 1))
        dao.upsertFavoriteVod(FavoriteVodEntity("1", "prov", "Beta", null, 2))
        dao.upsertFavoriteSeries(FavoriteSeriesEntity("3", "prov", "Gamma", null, 1))
        dao.upsertFavoriteSeries(FavoriteSeriesEntity("1", "prov", "Beta", null, 2))
        // Beta (1), saved with 2, comes before Gamma (3) with 1, giving "13".
        both("13", dao.getFavoriteVodItemsPaged(10, 0), dao.getFavoriteSeriesItemsPaged(10, 0))
        dao.deleteFavoriteVod("3")
        dao.deleteFavoriteSeries("3")
        // After deleting "3", only "1" is a favourite and the count drops to 1.
        assertEquals(listOf(true, false, 1), listOf(dao.isVodFavorite("1"), dao.isVodFavorite("3"), dao.getFavoriteVodCount()))
        assertEquals(listOf(true, false, 1), listOf(dao.isSeriesFavorite("1"), dao.isSeriesFavorite("3"), dao.getFavoriteSeriesCount()))
    }

    @Test
    fun programmesByChannelInStartOrderAndOldOnesCleared() = runBlocking {
        dao.upsertLiveProgrammes(listOf(
            LiveProgrammeEntity("c1_300", "c1", "Late", null, 300, 400),
            LiveProgrammeEntity("c1_100", "c1", "Early", null, 100, 200),
            LiveProgrammeEntity("c1_200", "c1", "Middle", "d", 200, 300),
            LiveProgrammeEntity("c2_150", "c2", "Other", null, 150, 250)
        ))
        // A window overlapping a programme keeps it; start order.
        assertEquals(listOf("Early", "Middle"), dao.getProgrammesForChannel("c1", 150, 250).map { it.title })
        // Results from both channels are merged in start order. c1_200 starts exactly at the
        // window end of 200 and is included, while c1_300 is left out.
        assertEquals(listOf("c1_100", "c2_150", "c1_200"), dao.getProgrammesByChannelIds(listOf("c1", "c2"), 0, 200).map { it.id })
        // An empty channel list returns no rows.
        assertEquals(0, dao.getProgrammesByChannelIds(emptyList(), 0, 1000).size)

        // Ended before 300 goes (100-200, 150-250); 200-300 ends exactly at 300 and stays.
        dao.clearOldProgrammes(300)
        // Only Middle (200-300) and Late (300-400) remain for c1.
        assertEquals(listOf("Middle", "Late"), dao.getProgrammesForChannel("c1", 0, 1000).map { it.title })
        // The total of 2 shows that c2's programme (ended 250) was cleared as well.
        assertEquals(2, dao.getLiveProgrammesCount())
    }

    @Test
    fun settingsAndDownloadStatus() = runBlocking {
        dao.upsertSetting(SettingsEntity("player_engine", "EXOPLAYER"))
        // A second upsert with the same key replaces the value.
        dao.upsertSetting(SettingsEntity("player_engine", "VLC"))
        assertEquals("VLC", dao.getSetting("player_engine")?.value)
        assertNull(dao.getSetting("missing"))

        val d = DownloadEntity("d1", "Movie", "VOD", "http://s/1.mkv", null, 0f, "PENDING", 100)
        dao.upsertDownload(d)
        // d2 is a copy of d with a new id and a later addedAt of 200.
        dao.upsertDownload(d.copy(id = "d2", addedAt = 200))
        // The same id with new fields updates d1 in place.
        dao.upsertDownload(d.copy(status = "COMPLETED", progress = 1f, localPath = "/x/1.mkv", totalSize = 10, downloadedSize = 10))
        // d2 (added 200) is listed before d1 (added 100), so the newest download comes first.
        assertEquals(listOf("d2", "d1"), dao.getAllDownloads().map { it.id })
        // Comparing the whole row shows that every updated field was stored.
        assertEquals(d.copy(status = "COMPLETED", progress = 1f, localPath = "/x/1.mkv", totalSize = 10, downloadedSize = 10), dao.getDownloadById("d1"))
        // Only d2 is still PENDING after d1's update.
        assertEquals(listOf("d2"), dao.getDownloadsByStatus("PENDING").map { it.id })
        dao.deleteDownload("d2")
        assertNull(dao.getDownloadById("d2"))
    }

    @Test
    fun seriesDetailsReplacedAndClearAllContentKeepsUserRows() = runBlocking {
        // Season 9 and its episode exist before the replace, so their absence afterwards shows the
        // old rows were removed, not merged.
        dao.upsertSeriesSeasons(listOf(SeriesSeasonEntity("7_1", "7", 1, "S1"), SeriesSeasonEntity("7_9", "7", 9, "Old")))
        dao.upsertSeriesEpisodes(listOf(SeriesEpisodeEntity("old", "7", 9, 1, "Old", null, null, null, null)))
        // The new seasons and episodes are passed in reverse order. The reads below return them by
        // season number and by episode number.
        dao.replaceSeriesDetails("7",
            listOf(SeriesSeasonEntity("7_2", "7", 2, "S2"), SeriesSeasonEntity("7_1", "7", 1, "S1")),
            listOf(SeriesEpisodeEntity("e2", "7", 1, 2, "Two", null, null, "mp4", null), SeriesEpisodeEntity("e1", "7", 1, 1, "One", null, null, "mp4", null)))
        assertEquals(listOf(1, 2), dao.getSeriesSeasons("7").map { it.seasonNumber })
        assertEquals(listOf("One", "Two"), dao.getEpisodesForSeason("7", 1).map { it.title })
        assertEquals(0, dao.getEpisodesForSeason("7", 9).size)

        // One row goes into each table: the user tables (provider, favourite, download, setting)
        // and every content table.
        dao.upsertProvider(provider("a", true))
        dao.upsertFavoriteVod(FavoriteVodEntity("1", "a", "x", null, 1))
        dao.upsertDownload(DownloadEntity("d", "t", "VOD", "u", null, 0f, "PENDING", 1))
        dao.upsertSetting(SettingsEntity("k", "v"))
        dao.upsertVodCategories(listOf(VodCategoryEntity("m", "M")))
        dao.upsertVodItems(listOf(vod("1", "m", "A", "1", 2000, 1)))
        dao.upsertSeriesCategories(listOf(SeriesCategoryEntity("s", "S")))
        dao.upsertSeriesItems(listOf(series("7", "s", "B", "1", 2000, 1)))
        dao.upsertLiveCategories(listOf(LiveCategoryEntity("l", "L")))
        dao.upsertLiveChannels(listOf(LiveChannelEntity("c", "l", "C", null, null, "", null, null, "", null, "u")))
        dao.upsertLiveProgrammes(listOf(LiveProgrammeEntity("c_1", "c", "P", null, 1, 2)))
        // What the version purge runs.
        dao.deleteAllLiveProgrammes()
        dao.clearAllContent()
        // Nine counts over the content tables, covering categories, items, seasons, episodes,
        // channels and programmes.
        val counts = listOf(dao.getVodCategories().size, dao.getVodItemsCount(), dao.getSeriesCategories().size, dao.getSeriesItemsCount(),
            dao.getSeriesSeasons("7").size, dao.getEpisodesForSeason("7", 1).size, dao.getLiveCategories().size, dao.getAllLiveChannels().size, dao.getLiveProgrammesCount())
        assertEquals(List(9) { 0 }, counts)
        // The purge drops settings too.
        assertNull(dao.getSetting("k"))
        // The provider, the favourite and the download each survive.
        assertEquals(listOf(1, 1, 1), listOf(dao.getAllProviders().size, dao.getFavoriteVodCount(), dao.getAllDownloads().size))
    }
}
