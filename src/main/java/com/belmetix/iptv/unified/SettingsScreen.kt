/*
 * Renders the settings screen as one scrolling list built from AppState and sends every user
 * action out through callbacks, so the screen holds no state of its own apart from a remembered
 * focus requester. Setting changes reach the caller through onUpdateSetting as a function from
 * TvSettings to TvSettings, built with copy, so the caller can apply it to whatever settings are
 * current at that moment. A pending focus action moves focus to the first Playlist Status card and
 * then reports back through onFocusRequested. SettingItem, SettingToggle and SettingsSectionHeader
 * are the shared building blocks for the sections, and formatExpiryDate turns an account expiry
 * value into display text.
 */
package com.belmetix.iptv.unified

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.*
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The callbacks carry out each action. onSwitchProvider and onDeleteProvider receive the id built
 * below from serverUrl and username. onFocusRequested defaults to a no-op for callers that do not
 * track focus.
 */
@Composable
fun SettingsScreen(
    state: AppState,
    onRefreshPlaylist: () -> Unit,
    onRefreshEpg: () -> Unit,
    onRefreshAll: () -> Unit,
    onAddProvider: () -> Unit,
    onSwitchProvider: (String) -> Unit,
    onDeleteProvider: (String) -> Unit,
    onLogout: () -> Unit,
    onNavigate: (AppScreen) -> Unit,
    onBack: () -> Unit,
    onUpdateSetting: ((TvSettings) -> TvSettings) -> Unit,
    onFocusRequested: () -> Unit = {}
) {
    // Read once per composition. The click lambdas below capture these snapshots, together with
    // state itself.
    val provider = state.provider
    val appAccessSession = state.appAccessSession
    // The requester is remembered so the same instance survives recomposition. Both Playlist
    // Status branches attach it to their card, so exactly one node holds it whichever branch is
    // shown.
    val firstItemFocusRequester = remember { FocusRequester() }

    // The effect is keyed on pendingFocusAction, so it runs again only when that value changes. If
    // the value stays FOCUS_CONTENT_FIRST_ITEM without changing, the focus request is not
    // repeated.
    LaunchedEffect(state.pendingFocusAction) {
        // requestFocus can throw when the target is not yet attached. The exception is caught so
        // that onFocusRequested is still called afterwards.
        if (state.pendingFocusAction == FocusAction.FOCUS_CONTENT_FIRST_ITEM) {
            try {
                firstItemFocusRequester.requestFocus()
            } catch (e: Exception) {}
            onFocusRequested()
        }
    }

    // This flag decides three layout choices: status bar padding on the top bar, a hidden back
    // arrow on mobile, and the extra My Downloads entry.
    val isMobile = LocalPlatformType.current == PlatformType.MOBILE

    // The top bar container is transparent, so the Scaffold's dark container colour shows behind
    // the title.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Settings") },
                modifier = Modifier.then(if (isMobile) Modifier.statusBarsPadding() else Modifier),
                navigationIcon = {
                    if (!isMobile) {
                        IconButton(onClick = onBack) {
                            Icon(Icons.Filled.ArrowBack, contentDescription = null)
                        }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
            )
        },
        containerColor = Color(0xFF121212)
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // This is the first list item, and its card is the target of firstItemFocusRequester.
            // Its onClick is empty, but the card stays clickable, which lets it take focus.
            item {
                SettingsSectionHeader("Playlist Status")
                if (provider != null) {
                    SettingItem(
                        title = "Active Playlist: ${provider.name}",
                        subtitle = "Server: ${provider.serverUrl}",
                        icon = Icons.Filled.CheckCircle,
                        onClick = {},
                        iconColor = Color(0xFF60A5FA),
                        modifier = Modifier.focusRequester(firstItemFocusRequester)
                    )
                } else {
                    SettingItem(
                        title = "No Active Playlist",
                        subtitle = "Select or add a playlist below",
                        icon = Icons.Filled.Error,
                        onClick = {},
                        iconColor = Color.Gray,
                        modifier = Modifier.focusRequester(firstItemFocusRequester)
                    )
                }
            }

            // The account section is added as a list item only when accountInfo is non-null. A
            // null connection count is shown as "0", for example "0 / 0".
            state.accountInfo?.let { account ->
                item {
                    SettingsSectionHeader("Account Status")
                    SettingItem(
                        title = "Status: ${account.status}",
                        subtitle = "Expiry: ${formatExpiryDate(account.expiryDate)}",
                        icon = Icons.Filled.Info,
                        onClick = {}
                    )
                    // Spacer between the status card and the connections card, which both sit
                    // inside one list item.
                    Spacer(Modifier.height(8.dp))
                    SettingItem(
                        title = "Connections: ${account.activeConnections ?: "0"} / ${account.maxConnections ?: "0"}",
                        subtitle = "Maximum simultaneous streams allowed",
                        icon = Icons.Filled.Router,
                        onClick = {}
                    )
                }
            }

            // --- MANAGE PLAYLISTS ---
            item {
                // The header and the Add Playlist button share one row, and SpaceBetween pushes
                // the button to the right edge.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    SettingsSectionHeader("Manage Playlists")
                    TextButton(onClick = onAddProvider) {
                        Text("Add Playlist")
                    }
                }
                // An empty savedProviders list shows a single grey line instead of rows.
                if (state.savedProviders.isEmpty()) {
                    Text("No saved playlists", modifier = Modifier.padding(16.dp), color = Color.Gray)
                } else {
                    state.savedProviders.forEach { config ->
                        val providerId = "${config.serverUrl}_${config.username}"
                        val isActive = provider != null && config.serverUrl == provider.serverUrl && config.username == provider.username
                        
                        // The active row gets a translucent blue background and a play icon. The
                        // other rows get the plain card colour and a list icon.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 4.dp)
                                .clip(RoundedCornerShape(12.dp))
                                .background(if (isActive) Color(0xFF1E3A8A).copy(alpha = 0.5f) else Color(0xFF1E1E1E))
                                .padding(12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(
                                if (isActive) Icons.Filled.PlayCircleFilled else Icons.Filled.List, 
                                contentDescription = null, 
                                modifier = Modifier.size(24.dp), 
                                tint = if (isActive) Color(0xFF60A5FA) else Color.Gray
                            )
                            Spacer(Modifier.width(16.dp))
                            // weight(1f) lets the name and URL column take the leftover width,
                            // which keeps the buttons at the right edge.
                            Column(modifier = Modifier.weight(1f)) {
                                Text(config.name, color = Color.White, fontWeight = FontWeight.Bold)
                                Text(config.serverUrl, color = Color.Gray, fontSize = 12.sp)
                            }
                            // The active playlist shows no Use button, only the delete button.
                            // Switching is offered just for inactive entries.
                            if (!isActive) {
                                Button(
                                    onClick = { onSwitchProvider(providerId) },
                                    modifier = Modifier.height(32.dp),
                                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2563EB)),
                                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp)
                                ) {
                                    Text("Use")
                                }
                                Spacer(Modifier.width(8.dp))
                            }
                            // Delete is offered on every row, including the active one. It passes
                            // the same underscore-joined id as Use.
                            IconButton(onClick = { onDeleteProvider(providerId) }) {
                                Icon(Icons.Filled.Delete, contentDescription = null)
                            }
                        }
                    }
                }
            }

            item {
                SettingsSectionHeader("Live TV Guide")
                
                // Auto-Refresh Toggle
                val autoRefresh = state.tvSettings.autoRefreshEpg
                // The switch reports the new checked value, and that value is written into
                // autoRefreshEpg through a copy of the current settings.
                SettingToggle(
                    title = "Auto-Refresh Guide",
                    subtitle = "Update Now/Next data in the background",
                    checked = autoRefresh,
                    onCheckedChange = { enabled ->
                        onUpdateSetting { it.copy(autoRefreshEpg = enabled) }
                    }
                )

                // Refresh Interval Selector (only shown if auto-refresh is on)
                if (state.tvSettings.autoRefreshEpg) {
                    // The frequency picker is composed only while auto-refresh is on. Turning the
                    // toggle off removes it, but epgRefreshInterval keeps its stored value.
                    Spacer(Modifier.height(8.dp))
                    Text(
                        "Refresh Frequency",
                        modifier = Modifier.padding(horizontal = 8.dp),
                        color = Color.Gray,
                        fontSize = 12.sp
                    )
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // There are three fixed choices, and a choice is highlighted by equality
                        // with the stored interval. If the stored interval is none of these three,
                        // no choice is highlighted.
                        listOf(RefreshInterval.HOURS_6, RefreshInterval.HOURS_12, RefreshInterval.HOURS_24).forEach { interval ->
                            val isSelected = state.tvSettings.epgRefreshInterval == interval
                            Surface(
                                modifier = Modifier
                                    .weight(1f)
                                    .clickable {
                                        // Each lambda captures its own interval, so tapping the
                                        // 12-hour tile writes HOURS_12 no matter what is currently
                                        // selected.
                                        onUpdateSetting { it.copy(epgRefreshInterval = interval) }
                                    },
                                shape = RoundedCornerShape(8.dp),
                                color = if (isSelected) Color(0xFF2563EB) else Color(0xFF1E1E1E),
                                border = if (isSelected) null else BorderStroke(1.dp, Color.Gray.copy(alpha = 0.3f))
                            ) {
                                Text(
                                    text = interval.label,
                                    modifier = Modifier.padding(vertical = 8.dp).fillMaxWidth(),
                                    color = Color.White,
                                    fontSize = 14.sp,
                                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                                    textAlign = TextAlign.Center
                                )
                            }
                        }
                    }
                }
            }

            item {
                SettingsSectionHeader("Downloads")
                // My Downloads appears only on mobile. The location and cellular settings below
                // are shown on every platform.
                if (isMobile) {
                    SettingItem(
                        title = "My Downloads",
                        subtitle = "Watch and manage offline content",
                        icon = Icons.Filled.Download,
                        onClick = { onNavigate(AppScreen.Downloads) },
                        iconColor = Color(0xFF60A5FA)
                    )
                    Spacer(Modifier.height(8.dp))
                }
                // The subtitle shows the saved external path when the location is EXTERNAL and a
                // path exists. Otherwise it shows the label. For example, EXTERNAL with a null
                // path shows "External Storage".
                val isExternal = state.tvSettings.downloadLocation == DownloadLocation.EXTERNAL
                val locationLabel = if (state.tvSettings.downloadLocation == DownloadLocation.INTERNAL) "Internal Storage" else "External Storage"
                SettingItem(
                    title = "Download Location",
                    subtitle = if (isExternal) state.tvSettings.externalDownloadPath ?: locationLabel else locationLabel,
                    icon = Icons.Filled.Folder,
                    onClick = {
                        if (state.tvSettings.downloadLocation == DownloadLocation.INTERNAL) {
                            // When the location is INTERNAL, a tap opens the folder picker. The
                            // setting is changed only inside its callback, which switches to
                            // EXTERNAL and stores the delivered path in the same copy.
                            PlatformUtils.pickExternalDownloadFolder { path ->
                                onUpdateSetting { it.copy(downloadLocation = DownloadLocation.EXTERNAL, externalDownloadPath = path) }
                            }
                        } else {
                            // When the location is anything other than INTERNAL, a tap returns to
                            // INTERNAL and clears the stored path in one update, so no old
                            // external path is left behind.
                            onUpdateSetting { it.copy(downloadLocation = DownloadLocation.INTERNAL, externalDownloadPath = null) }
                        }
                    }
                )
                Spacer(Modifier.height(8.dp))
                // This toggle only stores the preference. Any prompt before a download has to read
                // warnOnCellularDownload elsewhere.
                SettingToggle(
                    title = "Warn on Cellular",
                    subtitle = "Confirm before downloading large files on mobile data",
                    checked = state.tvSettings.warnOnCellularDownload,
                    onCheckedChange = { enabled ->
                        onUpdateSetting { it.copy(warnOnCellularDownload = enabled) }
                    }
                )
            }

            item {
                SettingsSectionHeader("Data Management")
                // Navigation to ManageCategories happens only while currentScreen is
                // AppScreen.Settings. On any other current screen the tap does nothing.
                SettingItem(
                    title = "Manage Categories",
                    subtitle = "Reorder or hide Live, Movie, and Series categories",
                    icon = Icons.Filled.Category,
                    onClick = { if (state.currentScreen is AppScreen.Settings) onNavigate(AppScreen.ManageCategories) }
                )
                
                Spacer(Modifier.height(16.dp))
                // Small grey label above the refresh buttons. It uses the same style as the
                // "Refresh Frequency" label.
                Text("Content Synchronization", modifier = Modifier.padding(horizontal = 8.dp), color = Color.Gray, fontSize = 12.sp)
                Column(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Refresh Playlist and Refresh EPG split one row half and half with
                    // weight(1f). Refresh All takes the full width on the row beneath.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Each refresh tile calls its callback on every tap. This screen does not
                        // disable the tiles while isSyncing is true.
                        Surface(
                            modifier = Modifier.weight(1f).clickable { onRefreshPlaylist() },
                            shape = RoundedCornerShape(12.dp),
                            color = Color(0xFF1E1E1E),
                            border = BorderStroke(1.dp, Color.Gray.copy(alpha = 0.2f))
                        ) { Text("Refresh Playlist", modifier = Modifier.padding(12.dp), color = Color.White) }
                        
                        Surface(
                            modifier = Modifier.weight(1f).clickable { onRefreshEpg() },
                            shape = RoundedCornerShape(12.dp),
                            color = Color(0xFF1E1E1E),
                            border = BorderStroke(1.dp, Color.Gray.copy(alpha = 0.2f))
                        ) { Text("Refresh EPG", modifier = Modifier.padding(12.dp), color = Color.White) }
                    }
                    
                    Surface(
                        modifier = Modifier.fillMaxWidth().clickable { onRefreshAll() },
                        shape = RoundedCornerShape(12.dp),
                        color = Color(0xFF1E1E1E),
                        border = BorderStroke(1.dp, Color.Gray.copy(alpha = 0.2f))
                    ) { Text("Refresh All", modifier = Modifier.padding(12.dp), color = Color.White) }
                }

                // Inline sync progress
                if (state.isSyncing) {
                    // The progress block is composed only while isSyncing is true. Material3's
                    // LinearProgressIndicator draws a progress value from 0 to 1, read through the
                    // lambda from syncProgress.
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(start = 8.dp, top = 12.dp, end = 8.dp)
                    ) {
                        LinearProgressIndicator(
                            progress = { state.syncProgress },
                            modifier = Modifier.fillMaxWidth().height(4.dp),
                            color = Color(0xFF3B82F6),
                            trackColor = Color.DarkGray,
                        )
                        Spacer(Modifier.height(8.dp))
                        // When syncMessage is null, the text falls back to a fixed
                        // "Synchronizing…" string.
                        Text(
                            text = state.syncMessage ?: "Synchronizing…",
                            color = Color.LightGray,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Medium,
                        )
                    }
                }
            }

            item {
                SettingsSectionHeader("Playback")
                val engine = state.tvSettings.playerEngine
                // Only EXOPLAYER counts as Exo. Any other engine value is labelled as VLC, and
                // tapping it switches to EXOPLAYER.
                val isExo = engine == PlayerEngine.EXOPLAYER
                
                SettingItem(
                    title = "Player Engine",
                    subtitle = if (isExo) "ExoPlayer (Platform Standard)" else "VLC (Advanced Format Support)",
                    icon = if (isExo) Icons.Filled.FlashOn else Icons.Filled.SlowMotionVideo,
                    onClick = {
                        val newEngine = if (isExo) PlayerEngine.VLC else PlayerEngine.EXOPLAYER
                        onUpdateSetting { it.copy(playerEngine = newEngine) }
                    }
                )
                
                Spacer(Modifier.height(8.dp))
                
                // The switch writes its new value straight into useHardwareAcceleration.
                SettingToggle(
                    title = "Hardware Acceleration",
                    subtitle = "Use device hardware to decode video (Disable if crashing)",
                    checked = state.tvSettings.useHardwareAcceleration,
                    onCheckedChange = { enabled ->
                        onUpdateSetting { it.copy(useHardwareAcceleration = enabled) }
                    }
                )
                
                Spacer(Modifier.height(8.dp))
                
                // The subtitle shows the current buffer value in milliseconds, followed by a fixed
                // "(Balanced)" text.
                SettingItem(
                    title = "Buffer Size",
                    subtitle = "${state.tvSettings.playbackBufferSizeMs}ms (Balanced)",
                    icon = Icons.Filled.Timer,
                    onClick = {
                        val bufferSize = state.tvSettings.playbackBufferSizeMs
                        val nextSize = when(bufferSize) {
                            // Taps cycle the buffer through 1000, 3000, 5000 and 10000, then back
                            // to 1000. Any other stored value, such as 2000, jumps to 1000.
                            1000 -> 3000
                            3000 -> 5000
                            5000 -> 10000
                            else -> 1000
                        }
                        onUpdateSetting { it.copy(playbackBufferSizeMs = nextSize) }
                    }
                )
            }

            item {
                // This section depends only on appAccessSession. The de-authorize card appears
                // only when a session exists.
                SettingsSectionHeader("App Authorization")
                // let returns the Unit from the last SettingItem, which is not null. So the elvis
                // fallback runs only when appAccessSession itself is null.
                appAccessSession?.let { session ->
                    SettingItem(
                        title = "Linked Account: ${session.email}",
                        subtitle = "Hardware ID: ${session.deviceId}",
                        icon = Icons.Filled.AccountCircle,
                        onClick = {}
                    )
                    Spacer(Modifier.height(8.dp))
                    SettingItem(
                        title = "De-authorize Device",
                        subtitle = "Remove this device from your account",
                        icon = Icons.Filled.ExitToApp,
                        onClick = onLogout,
                        iconColor = Color.Red.copy(alpha = 0.8f)
                    )
                } ?: SettingItem(
                    title = "Not Authorized",
                    subtitle = "Connect to your Lumora account",
                    icon = Icons.Filled.Lock,
                    onClick = {}
                )
            }
        }
    }
}

/**
 * Turns an expiry value into display text. A null or blank value gives "Unlimited". A value that
 * is not numeric is returned unchanged.
 */
@Composable
private fun formatExpiryDate(dateStr: String?): String {
    if (dateStr.isNullOrBlank()) return "Unlimited"
    // toLongOrNull fails on any text that is not an integer, so a value that is already formatted
    // is shown as it stands.
    val millis = dateStr.toLongOrNull() ?: return dateStr
    // Values of up to 10 digits are taken as seconds
    val finalMillis = if (dateStr.length <= 10) millis * 1000L else millis
    // The millisecond value and a month-day-year pattern are handed to PlatformUtils.formatTime.
    return PlatformUtils.formatTime(finalMillis, "MMM dd, yyyy")
}

/**
 * The whole card is one clickable target, so an empty onClick still leaves it focusable and
 * clickable. This is why status cards can take focus.
 */
@Composable
fun SettingItem(
    title: String,
    subtitle: String,
    icon: ImageVector,
    onClick: () -> Unit,
    iconColor: Color = Color.White,
    modifier: Modifier = Modifier
) {
    // The caller's modifier comes first, ahead of fillMaxWidth and clickable. This keeps a
    // focusRequester passed in attached to the same card that takes the click.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF1E1E1E))
    ) {
        Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(24.dp), tint = iconColor)
            Spacer(modifier = Modifier.width(16.dp))
            // weight(1f) lets the title and subtitle take all the width left after the icon and
            // spacer.
            Column(modifier = Modifier.weight(1f)) {
                Text(title, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Medium)
                Text(subtitle, color = Color.Gray, fontSize = 13.sp)
            }
        }
    }
}

/**
 * Section titles are shown in upper case with letter spacing and a top padding of 16 dp. The
 * padding separates sections that share one list item.
 */
@Composable
fun SettingsSectionHeader(title: String) {
    Text(
        text = title.uppercase(),
        modifier = Modifier.padding(start = 4.dp, top = 16.dp, bottom = 8.dp),
        color = Color(0xFF60A5FA),
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 1.sp
    )
}

/**
 * The card itself is not clickable. Only the Switch reacts, and it passes the new checked value to
 * onCheckedChange.
 */
@Composable
fun SettingToggle(
    title: String,
    subtitle: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF1E1E1E))
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(title, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Medium)
                Text(subtitle, color = Color.Gray, fontSize = 13.sp)
            }
            // The switch shows the checked value passed in. Its position changes only when the
            // caller recomposes with an updated setting.
            Switch(
                checked = checked,
                onCheckedChange = onCheckedChange,
                colors = SwitchDefaults.colors(
                    checkedThumbColor = Color.White,
                    checkedTrackColor = Color(0xFF2563EB)
                )
            )
        }
    }
}
