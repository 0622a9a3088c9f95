/*
 * Gathers Android-specific helpers behind one singleton: gzip and Base64 decoding, logging, time
 * formatting, toasts, opening links or media in other apps, network and device-type checks,
 * keep-screen-on, and download folders. init must run before any helper that uses appContext,
 * since that property is lateinit; the activity is held weakly, so helpers needing it do nothing
 * once it is gone. Folder picking is a two-step handshake: pickExternalDownloadFolder stores a
 * callback and launches the system picker, and folderPicked later turns the returned tree URI into
 * a path and fires that callback once.
 */
package com.belmetix.iptv.unified

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.util.Base64
import android.util.Log
import android.view.WindowManager
import android.widget.Toast
import java.io.ByteArrayInputStream
import java.io.File
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.GZIPInputStream
import okio.FileSystem

object PlatformUtils {

    /**
     * The application context rather than the activity, so the singleton can keep it for the app's
     * lifetime; set only by init.
     */
    private lateinit var appContext: Context
    /**
     * Weak so the singleton does not keep a destroyed activity alive; it is null before init, and
     * get() returns null once the activity is collected.
     */
    private var activityRef: WeakReference<Activity>? = null

    /**
     * Each call replaces both references, so the most recently passed activity is the one used.
     */
    fun init(activity: Activity) {
        appContext = activity.applicationContext
        activityRef = WeakReference(activity)
    }

    fun decompressGzip(data: ByteArray): ByteArray {
        // Reads the whole stream into memory; use closes the stream even when corrupt data throws,
        // and that exception reaches the caller.
        return GZIPInputStream(ByteArrayInputStream(data)).use { it.readBytes() }
    }

    fun log(tag: String, message: String, isError: Boolean = false) {
        if (isError) Log.e(tag, message) else Log.d(tag, message)
    }

    fun decodeBase64(input: String): String {
        return try {
            // Any decoding failure, such as malformed Base64, is caught below and returns an empty
            // string instead of an exception.
            val bytes = Base64.decode(input, Base64.DEFAULT)
            String(bytes, Charsets.UTF_8)
        } catch (_: Exception) {
            ""
        }
    }

    fun getFileSystem() = FileSystem.SYSTEM

    // Property forms of getFileSystem() and getPlatformType() for callers that read them as
    // properties; the JVM names keep them apart from the functions.
    @get:JvmName("fileSystemProperty")
    val fileSystem: FileSystem get() = getFileSystem()

    @get:JvmName("platformTypeProperty")
    val platformType: PlatformType get() = getPlatformType()

    fun openUrl(url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                // Required when starting an activity from a non-Activity context such as
                // appContext.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // If no app handles the URI, this throws ActivityNotFoundException, which is only
            // logged.
            appContext.startActivity(intent)
        } catch (e: Exception) {
            android.util.Log.e("PlatformUtils", "Failed to open URL: $url", e)
        }
    }

    fun openExternalPlayer(url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(Uri.parse(url), "video/*")
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            appContext.startActivity(intent)
        } catch (e: Exception) {
            android.util.Log.e("PlatformUtils", "Failed to launch external player: $url", e)
            // Fallback to regular open for media
            openUrl(url)
        }
    }

    fun isCellularNetwork(): Boolean {
        return try {
            val cm = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Having no active network counts as not cellular.
            val network = cm.activeNetwork ?: return false
            val caps = cm.getNetworkCapabilities(network) ?: return false
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
        } catch (_: Exception) {
            false
        }
    }

    fun formatTime(millis: Long, pattern: String = "HH:mm:ss"): String {
        // A new formatter is built on each call, because SimpleDateFormat is not thread-safe; the
        // default time zone applies, so 3600000 gives 01:00:00 only in UTC.
        val df = SimpleDateFormat(pattern, Locale.getDefault())
        return df.format(Date(millis))
    }

    fun showToast(message: String) {
        // Toast.makeText needs a Looper thread, so calls from a plain background thread throw.
        Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show()
    }

    fun currentTimeMillis() = System.currentTimeMillis()

    /**
     * A string resource named platform_type wins when it is mobile or tv; otherwise the system UI
     * mode decides.
     */
    fun getPlatformType(): PlatformType {
        try {
            // 1. First, try to see if the app knows it's a mobile flavor
            val flavorResId = appContext.resources.getIdentifier("platform_type", "string", appContext.packageName)
            if (flavorResId != 0) {
                val flavor = appContext.getString(flavorResId)
                if (flavor == "mobile") return PlatformType.MOBILE
                if (flavor == "tv") return PlatformType.TV
            }
        } catch (_: Exception) {
            // Fall through to the UI mode check
        }

        // 2. Fallback: Ask the Android OS (for external displays/unknown cases)
        val uiModeManager =
            appContext.getSystemService(Context.UI_MODE_SERVICE) as? android.app.UiModeManager
        // Only television UI mode maps to TV; any other mode, or a missing UiModeManager, gives
        // MOBILE.
        return if (uiModeManager?.currentModeType == android.content.res.Configuration.UI_MODE_TYPE_TELEVISION) {
            PlatformType.TV
        } else {
            PlatformType.MOBILE
        }
    }

    fun setKeepScreenOn(enabled: Boolean) {
        // Does nothing before init or after the activity is collected.
        activityRef?.get()?.let { activity ->
            activity.runOnUiThread {
                if (enabled) {
                    activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                } else {
                    activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                }
            }
        }
    }

    fun getInternalDownloadFolder(): String {
        // App-private storage, so no storage permission is needed; mkdirs also creates any missing
        // parents.
        val dir = File(appContext.filesDir, "downloads")
        if (!dir.exists()) dir.mkdirs()
        return dir.absolutePath
    }

    internal const val FOLDER_PICKER_CODE = 9999
    /**
     * Holds the pending callback between the picker launch and folderPicked; a second pick before
     * a result replaces it.
     */
    private var onFolderPicked: ((String) -> Unit)? = null

    fun pickExternalDownloadFolder(onFolderSelected: (String) -> Unit) {
        // Without a live activity nothing is launched, and the callback is never called.
        val activity = activityRef?.get() ?: return

        try {
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
            // The result arrives in the activity's onActivityResult under this code, which hands
            // it to folderPicked; onFolderSelected waits for it there.
            onFolderPicked = onFolderSelected
            activity.startActivityForResult(intent, FOLDER_PICKER_CODE)
        } catch (e: Exception) {
            android.util.Log.e("PlatformUtils", "Failed to launch folder picker", e)
            showToast("Failed to launch folder picker")
        }
    }

    /** Gives the folder picked as a document tree to the waiting callback as its path on its volume. */
    fun folderPicked(tree: Uri) {
        // A tree document id has the form volume:relative/path, for example primary:Movies.
        val documentId = DocumentsContract.getTreeDocumentId(tree)
        val volume = documentId.substringBefore(':')
        // The primary volume maps to the external storage root, and any other volume is taken as
        // mounted at /storage/<volume>.
        val root = if (volume == "primary") Environment.getExternalStorageDirectory().path else "/storage/$volume"
        // For example, primary:Movies/ gives <root>/Movies, and primary: alone trims to <root>;
        // the callback is then cleared, so a repeated result is ignored.
        onFolderPicked?.invoke("$root/${documentId.substringAfter(':')}".trimEnd('/'))
        onFolderPicked = null
    }
}
