package com.belmetix.iptv.unified

import android.app.Activity
import android.app.UiModeManager
import android.content.ContentProvider
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import com.belmetix.iptv.stubs.AccessServer
import com.belmetix.iptv.stubs.PanelServer
import java.io.File
import java.time.Duration
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start (README): MainApplication and MainActivity under Robolectric, with the panel
 * replacement and the access-server stand-in running and the access base URL pointed at the
 * stand-in. Shows the Startup panel, then the access gate with a code from the stand-in and its
 * refusal; saves each screen as target/start-<platform>-<n>-<screen>.png and prints its text.
 * StartAppTest is the phone (or what -Dstart.platform=tv|mobile names), StartTvAppTest the TV
 * box. One start per class: Compose's main dispatcher outlives a Robolectric test, so a second
 * activity in the same JVM would never recompose (surefire forks one JVM per class).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
open class StartAppTest {
    @Before
    fun pointAtStandIns() {
        System.setProperty("iptv.access.baseUrl", access.baseUrl)
        println("Xtream Codes panel replacement: ${panel.baseUrl} (user ${panel.username}, password ${panel.password}), M3U ${panel.m3uUrl}")
        println("Access-server stand-in: ${access.baseUrl}")
    }

    companion object {
        // One pair for the class: the app keeps what it read from the properties across tests.
        private val panel by lazy { PanelServer.start() }
        private val access by lazy { AccessServer.start() }

        @JvmStatic
        @AfterClass
        fun stopStandIns() {
            panel.stop()
            access.stop()
        }
    }

    /**
     * A blank property counts as unset and gives "mobile".
     */
    open val platform: String get() = System.getProperty("start.platform")?.ifBlank { null } ?: "mobile"

    @Test
    fun start() {
        val tv = platform == "tv"
        // Set before the activity is built, so it starts in the TV or phone configuration.
        RuntimeEnvironment.setQualifiers(if (tv) "w960dp-h540dp-land-television-mdpi" else "w411dp-h891dp-port-xhdpi")
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(UiModeManager::class.java))
            .setCurrentModeType(if (tv) Configuration.UI_MODE_TYPE_TELEVISION else Configuration.UI_MODE_TYPE_NORMAL)
        // Robolectric creates no content providers by itself; Compose resources need this one.
        @Suppress("UNCHECKED_CAST")
        Robolectric.setupContentProvider(
            Class.forName("org.jetbrains.compose.resources.AndroidContextProvider") as Class<ContentProvider>,
            "com.belmetix.iptv.unified.resources.AndroidContextProvider"
        )
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        assertEquals(if (tv) PlatformType.TV else PlatformType.MOBILE, PlatformUtils.getPlatformType())
        // The activity's ViewModelStore returns the same model the activity uses.
        val model = ViewModelProvider(activity)[MainViewModel::class.java]

        shot(activity.window.decorView, "target/start-$platform-1-${model.state.value.currentScreen::class.simpleName}.png")

        // Returns false instead of throwing, so the screen below is still saved before the
        // assertion fails.
        val answered = waitUntil {
            model.state.value.appAccessCode != null && model.state.value.appAccessStatusMessage != null
        }
        // A little more time, so the screenshot shows the refusal as well as the code.
        advance(500)
        val texts = shot(activity.window.decorView, "target/start-$platform-2-${model.state.value.currentScreen::class.simpleName}.png")
        assertTrue("no code and refusal from the access stand-in: ${model.state.value}", answered)
        assertEquals(AppScreen.AccessGate, model.state.value.currentScreen)
        assertTrue(texts.any { model.state.value.appAccessCode!! in it })

        // Settings' Download Location: the folder picked in the system picker comes back as a path.
        var picked: String? = null
        PlatformUtils.pickExternalDownloadFolder { picked = it }
        val tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AMovies")
        // The picker result comes back as a tree URI of Movies on the primary volume and must be
        // turned into a file path.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(tree))
        assertEquals("${Environment.getExternalStorageDirectory().path}/Movies", picked)
        controller.pause().stop().destroy()
    }

    /** Runs the main looper for [ms] of its clock, letting real threads (network) finish too. */
    private fun advance(ms: Long) {
        // Steps of 100 ms, at least one: 500 ms is five steps. idleFor only moves the looper
        // clock; the sleep gives real threads wall time.
        repeat((ms / 100).toInt().coerceAtLeast(1)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(40)
        }
    }

    private fun waitUntil(condition: () -> Boolean): Boolean {
        // Up to 300 rounds, about 30 s of looper time and 12 s of real sleep, then one last check.
        repeat(300) {
            if (condition()) return true
            advance(100)
        }
        return condition()
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTvAppTest : StartAppTest() {
    override val platform = "tv"
}

/** Saves [view] as a PNG and prints and returns the texts of its Compose semantics. */
internal fun shot(view: View, path: String): List<String> {
    // createBitmap throws on a zero size, so the view must already be laid out.
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    File(path).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    val texts = mutableListOf<String>()
    fun collect(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
        // Field contents too, so typed text shows in the printed list.
        node.config.getOrNull(SemanticsProperties.EditableText)?.let { texts += it.text }
        node.children.forEach(::collect)
    }
    fun roots(v: View): List<RootForTest> =
        (if (v is RootForTest) listOf(v) else emptyList()) +
            ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { roots(g.getChildAt(it)) } } ?: emptyList())
    // Unmerged, so each text reports on its own rather than merged into its parent's.
    roots(view).forEach { collect(it.semanticsOwner.unmergedRootSemanticsNode) }
    println("$path: $texts")
    return texts
}
