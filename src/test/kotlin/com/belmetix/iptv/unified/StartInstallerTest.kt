package com.belmetix.iptv.unified

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.belmetix.iptv.stubs.PanelServer
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The installer flavour's start (README; runs only in the installer build, `-Pinstaller`):
 * MainApplication and MainActivity under Robolectric with is_installer_build true, and the panel
 * replacement on port 8080, where installer_manifest_url points. Waits for the manifest's builds,
 * saves each screen as target/start-installer-<n>-<screen>.png and prints its texts, then presses
 * Install on the build that fits the device (a phone) and prints the intent handed to the system
 * installer.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartInstallerTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        // Port 8080 because installer_manifest_url points there; stopped in finally, so a failed
        // run frees the port.
        val panel = PanelServer.start(8080)
        try {
            RuntimeEnvironment.setQualifiers("w411dp-h891dp-port-xhdpi")
            val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            val view = controller.get().window.decorView
            // Checked first: the rest only makes sense in the installer build.
            assertTrue("not the installer build", controller.get().resources.getBoolean(R.bool.is_installer_build))
            shot(view, "target/start-installer-1-loading.png")

            // The Install button shows only once the manifest's builds have loaded; up to 15 s.
            compose.waitUntil(15_000) { compose.onAllNodesWithText("Install").fetchSemanticsNodes().isNotEmpty() }
            val texts = shot(view, "target/start-installer-2-builds.png")
            assertTrue(listOf("Version 2.4.1", "Mobile (universal)", "TV (arm64-v8a)").all { it in texts })

            // onNodeWithText fails unless exactly one node matches, so only one Install button may
            // be shown.
            compose.onNodeWithText("Install").performClick()
            compose.waitUntil(15_000) { compose.onAllNodesWithText("Opening the installer", substring = true).fetchSemanticsNodes().isNotEmpty() }
            shot(view, "target/start-installer-3-install.png")
            // The installer intent is recorded on the application's shadow.
            val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            println("Handed to the system installer: $intent, data ${intent.data}")
            controller.pause().stop().destroy()
        } finally {
            panel.stop()
        }
    }
}
