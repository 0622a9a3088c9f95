/*
 * Fetches a JSON installer manifest, lists its builds with a fit check against this device, and
 * installs the one the user picks. A LaunchedEffect loads the manifest through the shared
 * HttpClientProvider client into Compose state, and the layout shows an error, a spinner or the
 * build cards depending on that state. Pressing Install starts a coroutine that downloads the APK
 * into the app cache, turns it into a FileProvider content URI and fires an ACTION_VIEW intent so
 * the system installer takes over. One isInstalling flag is shared by every card, so all Install
 * buttons stay disabled until that download and hand-off end, whether they succeed or fail.
 */
package com.belmetix.iptv.unified

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/**
 * The installer flavour's only screen: reads the manifest at manifestUrl, shows its version and
 * builds, and hands the chosen build's APK to the system installer.
 */
@Composable
fun InstallerScreen(
    manifestUrl: String,
    onLog: (String) -> Unit
) {
    val context = LocalContext.current
    val platform = LocalPlatformType.current
    val isMobile = platform == PlatformType.MOBILE
    // The profile is remembered per platform, so it is read again only if LocalPlatformType
    // changes.
    val device = remember(platform) { DeviceProfile.current(platform) }
    val scope = rememberCoroutineScope()
    // manifest stays null both while loading and after a failure; errorMessage is what tells the
    // two apart in the when below.
    var manifest by remember { mutableStateOf<InstallerManifest?>(null) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    var statusMessage by remember { mutableStateOf<String?>(null) }
    var isInstalling by remember { mutableStateOf(false) }

    // Keyed on manifestUrl, so a new URL cancels the running load and fetches again; any exception
    // from the fetch or the JSON decode lands in the catch.
    LaunchedEffect(manifestUrl) {
        onLog("Loading manifest from $manifestUrl")
        try {
            val loaded = fetchInstallerManifest(manifestUrl)
            onLog("Manifest version ${loaded.version} with ${loaded.builds.size} builds")
            manifest = loaded
        } catch (e: Exception) {
            // When the exception has no message its class name is shown instead, for example
            // "Failed to load manifest: SerializationException".
            errorMessage = "Failed to load manifest: ${e.message ?: e::class.simpleName}"
            onLog(errorMessage!!)
        }
    }

    val gradient = Brush.verticalGradient(
        colors = listOf(Color(0xFF0F172A), Color(0xFF020617))
    )

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(gradient)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = if (isMobile) 20.dp else 32.dp, vertical = if (isMobile) 24.dp else 48.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            "Installer",
            color = Color.White,
            fontSize = if (isMobile) 22.sp else 32.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            "${device.manufacturer} ${device.model} · ${device.platform} · ${device.abi} · API ${device.sdkInt}",
            color = Color.White.copy(alpha = 0.5f),
            fontSize = 12.sp,
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.height(if (isMobile) 20.dp else 32.dp))

        // Copying the delegated state into a local val lets the else branch use loaded as
        // non-null.
        val loaded = manifest
        // Order matters: an error wins over everything, and the spinner shows only while no
        // manifest and no error exist.
        when {
            errorMessage != null -> Text(
                errorMessage!!,
                color = Color.Red.copy(alpha = 0.8f),
                fontSize = 14.sp,
                textAlign = TextAlign.Center
            )
            loaded == null -> {
                CircularProgressIndicator(color = Color(0xFF3B82F6))
                Spacer(modifier = Modifier.height(16.dp))
                Text("Loading manifest...", color = Color.White.copy(alpha = 0.5f))
            }
            else -> {
                Text(
                    "Version ${loaded.version ?: "unknown"}",
                    color = Color(0xFF3B82F6),
                    fontSize = if (isMobile) 18.sp else 24.sp,
                    fontWeight = FontWeight.Medium
                )
                Spacer(modifier = Modifier.height(16.dp))
                // With an empty builds list the forEach below draws nothing, so this line is the
                // only feedback.
                if (loaded.builds.isEmpty()) {
                    Text("No builds available.", color = Color.White.copy(alpha = 0.5f))
                }
                loaded.builds.forEach { build ->
                    val fits = device.fits(build)
                    Card(
                        shape = RoundedCornerShape(16.dp),
                        colors = CardDefaults.cardColors(containerColor = Color.White.copy(alpha = 0.05f)),
                        modifier = Modifier
                            .widthIn(max = 600.dp)
                            .fillMaxWidth()
                            .padding(vertical = 6.dp)
                    ) {
                        Row(
                            modifier = Modifier.padding(16.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text(build.name, color = Color.White, fontWeight = FontWeight.SemiBold)
                                Text(
                                    "${build.platform} · ${build.abi} · API ${build.minSdk}+",
                                    color = Color.White.copy(alpha = 0.5f),
                                    fontSize = 12.sp
                                )
                            }
                            // Only a build made for this device's platform, ABI and SDK can be
                            // installed.
                            Button(
                                onClick = {
                                    isInstalling = true
                                    statusMessage = "Downloading ${build.name}..."
                                    onLog("Downloading ${build.name} from ${build.url}")
                                    scope.launch {
                                        try {
                                            // The APK is fully downloaded and written before the
                                            // installer is asked for; a network or HTTP failure
                                            // stops here and skips the installer.
                                            val file = downloadInstallerBuild(context, build)
                                            onLog("Downloaded ${file.length()} bytes to ${file.path}")
                                            startPackageInstaller(context, file)
                                            // This runs once startActivity returns, which means
                                            // the installer was opened, not that the package was
                                            // installed.
                                            statusMessage = "Opening the installer for ${build.name}"
                                            onLog(statusMessage!!)
                                        } catch (e: Exception) {
                                            statusMessage = "Install failed: ${e.message ?: e::class.simpleName}"
                                            onLog(statusMessage!!)
                                        } finally {
                                            // finally clears the flag on success, on failure and
                                            // on cancellation alike, so the buttons come back in
                                            // every case.
                                            isInstalling = false
                                        }
                                    }
                                },
                                enabled = fits && !isInstalling,
                                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF3B82F6))
                            ) {
                                Text(if (fits) "Install" else "Not for this device")
                            }
                        }
                    }
                }
                // The status line appears below the build cards only once a manifest has loaded,
                // since it sits in the else branch.
                statusMessage?.let {
                    Spacer(modifier = Modifier.height(16.dp))
                    Text(it, color = Color.White.copy(alpha = 0.7f), fontSize = 14.sp, textAlign = TextAlign.Center)
                }
            }
        }
    }
}

/**
 * Unknown keys are ignored, so extra fields in the manifest do not make decoding fail.
 */
private val installerJson = Json { ignoreUnknownKeys = true }

private suspend fun fetchInstallerManifest(url: String): InstallerManifest {
    val response = HttpClientProvider.create().get(url)
    // A non-2xx status is turned into an exception such as "HTTP 404", which the caller's catch
    // then shows as the error text.
    if (!response.status.isSuccess()) throw IllegalStateException("HTTP ${response.status.value}")
    val text = response.bodyAsText()
    return installerJson.decodeFromString(InstallerManifest.serializer(), text)
}

/** Downloads the build into the cache folder that the FileProvider shares ("installer/"). */
private suspend fun downloadInstallerBuild(context: Context, build: InstallerBuild): File {
    val response = HttpClientProvider.create().get(build.url)
    if (!response.status.isSuccess()) throw IllegalStateException("HTTP ${response.status.value}")
    // The whole APK body is read into memory as one ByteArray before anything is written to disk.
    val bytes = response.body<ByteArray>()
    // Disk access is moved to the IO dispatcher so the write does not block the composition's
    // thread.
    return withContext(Dispatchers.IO) {
        val dir = File(context.cacheDir, "installer").apply { mkdirs() }
        // The file name is the last path segment of the URL with the query dropped:
        // "builds/app-tv.apk?v=2" gives "app-tv.apk". A later download with the same name
        // overwrites the earlier file.
        File(dir, build.url.substringBefore('?').substringAfterLast('/')).apply { writeBytes(bytes) }
    }
}

private fun startPackageInstaller(context: Context, file: File) {
    // The authority is the package name plus ".fileprovider"; getUriForFile throws
    // IllegalArgumentException if no provider with that authority covers the file, and the
    // caller's catch reports it.
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    val intent = Intent(Intent.ACTION_VIEW).apply {
        // The APK MIME type is what routes this view intent to the package installer.
        setDataAndType(uri, "application/vnd.android.package-archive")
        // The read grant lets the installer open the content URI, and NEW_TASK allows starting the
        // activity from a context that is not an Activity.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    context.startActivity(intent)
}
