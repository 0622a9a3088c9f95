/*
 * Tests InstallerScreen against the manifest PanelServer serves, and the update purge that
 * MainApplication.onCreate performs. The two screen tests compose the installer as a phone and
 * collect its onLog lines in a locked list. They then check either the listed builds and the
 * intent recorded for the chosen one, or the error for a missing manifest. The purge test seeds
 * one channel and one programme, sets the installed version code and stored preferences, and calls
 * onCreate twice to check the purge flag alternates.
 */
package com.belmetix.iptv.unified

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.sqlite.driver.AndroidSQLiteDriver
import androidx.test.core.app.ApplicationProvider
import com.belmetix.iptv.stubs.PanelServer
import com.belmetix.iptv.unified.db.DatabaseProvider
import com.belmetix.iptv.unified.db.LiveChannelEntity
import com.belmetix.iptv.unified.db.LiveProgrammeEntity
import com.belmetix.iptv.unified.db.getRoomDatabase
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * MainApplication is the test's application, so getApplicationContext returns it and the purge
 * test can call its onCreate.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class)
class InstallerTest {
    @get:Rule
    val compose = createComposeRule()

    private lateinit var panel: PanelServer
    /**
     * Every access locks the list: the adds in onLog as well as the reads in the waits.
     */
    private val log = mutableListOf<String>()

    @Before
    fun startPanel() {
        panel = PanelServer.start()
    }

    @After
    fun stopPanel() = panel.stop()

    /**
     * LocalPlatformType is forced to MOBILE, so the screen judges which build fits this device as
     * it would on a phone.
     */
    private fun showInstaller(url: String) = compose.setContent {
        // A phone: the universal mobile build fits it, the TV build does not.
        CompositionLocalProvider(LocalPlatformType provides PlatformType.MOBILE) {
            InstallerScreen(manifestUrl = url, onLog = { synchronized(log) { log.add(it) } })
        }
    }

    /**
     * Substring matching lets "Version 2.4.1" be found inside longer text.
     */
    private fun waitForText(text: String) = compose.waitUntil(15_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun showsTheManifestAndHandsTheChosenBuildToTheSystemInstaller() {
        showInstaller(panel.manifestUrl)
        waitForText("Version 2.4.1")
        compose.onNodeWithText("Mobile (universal)").assertExists()
        compose.onNodeWithText("TV (arm64-v8a)").assertExists()
        // The build that does not fit the device is shown disabled.
        compose.onNodeWithText("Not for this device").assertIsNotEnabled()

        compose.onNodeWithText("Install").performClick()
        // The intent is checked only after the screen logs that it is opening the installer.
        compose.waitUntil(15_000) { synchronized(log) { log.any { it.startsWith("Opening the installer") } } }

        val app = ApplicationProvider.getApplicationContext<Context>()
        // The intent is taken from the application's shadow, since the test has no activity of its
        // own.
        val intent = shadowOf(ApplicationProvider.getApplicationContext<MainApplication>()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        // The content URI comes from the app's file provider, whose authority is the package name
        // plus ".fileprovider", and it carries read permission.
        assertEquals("${app.packageName}.fileprovider", intent.data?.authority)
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // The file handed over is the build the manifest names, as the server sent it.
        assertArrayEquals(
            File("stubs/server/data/installer/app-mobile-universal.apk").readBytes(),
            File(app.cacheDir, "installer/app-mobile-universal.apk").readBytes()
        )
    }

    @Test
    fun aBadManifestUrlShowsItsError() {
        // No manifest exists at this path, so the server answers 404; the error text shows the
        // code and no Install button appears.
        showInstaller("${panel.baseUrl}/installer/missing.json")
        waitForText("Failed to load manifest")
        compose.onNodeWithText("404", substring = true).assertExists()
        assertTrue(compose.onAllNodesWithText("Install").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun aVersionChangePurgesProgrammesAndContentOnlyWhenItsFlagSaysSo() {
        val app = ApplicationProvider.getApplicationContext<MainApplication>()
        // The installed version becomes 12, and the stored last version is set to 11 below, so
        // onCreate sees an update.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).longVersionCode = 12
        val prefs = app.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)
        // This dao works on the same database the application opens.
        val dao = getRoomDatabase(DatabaseProvider(app).builder, AndroidSQLiteDriver()).dao()
        runBlocking {
            dao.upsertLiveChannels(listOf(LiveChannelEntity(
                id = "101", categoryId = "1", name = "World News 24", iconUrl = null, epgChannelId = "worldnews.uk",
                nowTitle = "News", nowTime = null, nowDescription = null, nextTitle = "More news", nextTime = null,
                streamUrl = "${panel.baseUrl}/live/u/p/101.m3u8"
            )))
            dao.upsertLiveProgrammes(listOf(LiveProgrammeEntity("p1", "101", "News", null, 1_000L, 2_000L)))
        }

        // The first update after an install finds the flag set: nothing is purged, the flag clears.
        prefs.edit().putLong("last_installed_version_code", 11).putBoolean("first_install_purge_done", true).commit()
        // onCreate is called directly to run the version check again.
        app.onCreate()
        // A fixed pause is used because there is no event to wait for when nothing is purged; the
        // rows are checked after it.
        Thread.sleep(1_000)
        runBlocking {
            assertEquals(1, dao.getLiveProgrammesCount())
            assertEquals(1, dao.getAllLiveChannels().size)
        }
        // The new version code is stored, and the flag reads false. Its default here is true, so a
        // missing key would fail.
        assertEquals(12, prefs.getLong("last_installed_version_code", -1))
        assertFalse(prefs.getBoolean("first_install_purge_done", true))

        // The next update finds it cleared: programmes and content are purged, the flag is set again.
        prefs.edit().putLong("last_installed_version_code", 11).commit()
        app.onCreate()
        // Polls for up to 10 s until both the programme count and the channel count reach zero.
        val deadline = System.currentTimeMillis() + 10_000
        while (runBlocking { dao.getLiveProgrammesCount() + dao.getAllLiveChannels().size } > 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
        }
        runBlocking {
            assertEquals(0, dao.getLiveProgrammesCount())
            assertEquals(0, dao.getAllLiveChannels().size)
        }
        // The default of false makes a missing key fail, so the flag must have been written as
        // true.
        assertTrue(prefs.getBoolean("first_install_purge_done", false))
    }
}
