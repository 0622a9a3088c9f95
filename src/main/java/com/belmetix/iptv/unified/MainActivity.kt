/*
 * Sets up the app's single Android activity. It initializes PlatformUtils and lets the window draw
 * edge to edge. On mobile it also hides the system bars with immersive sticky flags, and reapplies
 * them whenever focus returns. A build-time boolean resource picks between a lightweight installer
 * screen and the main app, which receives a Room database and an access store. Results from the
 * system folder picker come back through onActivityResult and go to PlatformUtils.
 */
package com.belmetix.iptv.unified

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.remember
import androidx.core.view.WindowCompat
import androidx.sqlite.driver.AndroidSQLiteDriver
import com.belmetix.iptv.unified.db.AndroidAppAccessStore
import com.belmetix.iptv.unified.db.DatabaseProvider
import com.belmetix.iptv.unified.db.getRoomDatabase

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the getPlatformType checks below, which read their answer from
        // PlatformUtils.
        PlatformUtils.init(this)


        // Passing false lets content lay out behind the status and navigation bars, so the
        // composed UI has to handle the insets itself.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        if (PlatformUtils.getPlatformType() == PlatformType.MOBILE) {
            // 1. Make the actual system bar backgrounds transparent
            window.statusBarColor = Color.TRANSPARENT
            window.navigationBarColor = Color.TRANSPARENT

            // 2. Keep the Immersive Sticky behavior for gestures/hide bars
                window.decorView.systemUiVisibility = (
                    android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
                )
            // 3. Add flag to allow the app to draw under the navigation bar explicitly
            window.setFlags(
                android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            )
        }

        val prefsHelper = AndroidAppAccessStore(this@MainActivity)
        // Both resources are read once here, so the installer or main branch stays fixed for this
        // activity instance.
        val isInstaller = resources.getBoolean(R.bool.is_installer_build)
        val resultManifestUrl = getString(R.string.installer_manifest_url)

        setContent {
            if (isInstaller) {
                // Show the lightweight installer user interface
                val logCallback = remember<(String) -> Unit> {
                    { message -> PlatformUtils.log("Installer", message, false) }
                }
                InstallerScreen(
                    manifestUrl = resultManifestUrl,
                    onLog = logCallback
                )
            } else {
                // Show the Main TV Experience
                val db = remember {
                    // remember builds the database once per composition, not on each
                    // recomposition. Recreating the activity builds a new one. The application
                    // context keeps the database builder from holding the activity.
                    getRoomDatabase(DatabaseProvider(this@MainActivity.applicationContext).builder, AndroidSQLiteDriver())
                }
                App(db, prefsHelper)
            }
        }
    }
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Applies the same flags as onCreate each time focus comes back, so the bars are hidden
        // again after, for example, a dialog closes.
        if (hasFocus && PlatformUtils.getPlatformType() == PlatformType.MOBILE) {
            window.decorView.systemUiVisibility = (
                android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        or android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
                )
        }
    }

    /** The system folder picker started by PlatformUtils.pickExternalDownloadFolder answers here. */
    @Deprecated("Deprecated in ComponentActivity")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val tree = data?.data
        // A cancelled pick or a null URI is ignored, so folderPicked only receives a real tree URI
        // from this request code.
        if (requestCode == PlatformUtils.FOLDER_PICKER_CODE && resultCode == RESULT_OK && tree != null) PlatformUtils.folderPicked(tree)
    }
}
