package com.belmetix.iptv.unified

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.sqlite.driver.AndroidSQLiteDriver
import com.belmetix.iptv.unified.db.DatabaseProvider
import com.belmetix.iptv.unified.db.getRoomDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Custom Application class to initialize global app state before the first Activity loads.
 * Handles automatic database purging when the installed version changes.
 */
class MainApplication : Application() {

    /**
     * Assigned in onCreate before checkAndPurgeOldData reads it.
     */
    private lateinit var prefs: SharedPreferences

    override fun onCreate() {
        super.onCreate()
        prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        checkAndPurgeOldData()
    }

    private fun checkAndPurgeOldData() {
        try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            // longVersionCode needs API 28 or later.
            val currentVersionCode = packageInfo.longVersionCode // Supports Android API 28+
            // -1 means no version was ever stored, meaning a first install or cleared app data.
            val savedVersionCode = prefs.getLong(KEY_VERSION_CODE, -1L)

            val isFirstInstall = prefs.getBoolean(KEY_FIRST_INSTALL_PURGE_DONE, false) // Check the flag

            // The flag alternates on each version change, so a purge runs only when it is false.
            // Example: install v10 stores flag true; updating to v11 skips the purge and sets it
            // false; updating to v12 purges and sets it true again.
            if ((savedVersionCode != -1L && savedVersionCode != currentVersionCode) && !isFirstInstall) {
                // App version changed (Update)
                performSmartDataPurge()

                // Store the new version code AND set the flag to TRUE
                prefs.edit()
                    .putLong(KEY_VERSION_CODE, currentVersionCode)
                    .putBoolean(KEY_FIRST_INSTALL_PURGE_DONE, true)
                    .apply()
            } else if (savedVersionCode == -1L) {
                // If First-time install, register the current version
                prefs.edit()
                    .putLong(KEY_VERSION_CODE, currentVersionCode)
                    .putBoolean(KEY_FIRST_INSTALL_PURGE_DONE, true) // Set the flag for ALL first installs
                    .apply()
            } else if (savedVersionCode != currentVersionCode) { // Version changed while the purge flag was already set
                // No purge here; clearing the flag lets the next version change purge.
                prefs.edit()
                    .putLong(KEY_VERSION_CODE, currentVersionCode)
                    .putBoolean(KEY_FIRST_INSTALL_PURGE_DONE, false) // Reset flag for future updates
                    .apply()
            }
        } catch (e: Exception) {
            // Any failure is only logged, leaving the stored version and flag unchanged, so the
            // check runs again next launch.
            e.printStackTrace()
        }
    }

    /**
     * Runs asynchronously; the caller records the new version without waiting, so a failed purge
     * is not retried.
     */
    private fun performSmartDataPurge() {
        // Run inside a background Coroutine thread to prevent blocking the main thread
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Opens its own database instance, separate from the one MainActivity creates.
                val dbProvider = DatabaseProvider(this@MainApplication)
                val db = getRoomDatabase(dbProvider.builder, AndroidSQLiteDriver())
                val dao = db.dao()

                // Clear cached programme and content data
                dao.deleteAllLiveProgrammes()
                // Programmes are deleted before content; both calls are skipped if opening the
                // database throws.
                dao.clearAllContent()

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    companion object {
        private const val PREFS_NAME = "app_preferences"
        private const val KEY_VERSION_CODE = "last_installed_version_code"
        private const val KEY_FIRST_INSTALL_PURGE_DONE = "first_install_purge_done"
    }
}
