/*
 * Draws the full-screen player: video filling the screen, a translucent bottom overlay with
 * titles, guide text, controls, track choices and technical info, and a centred error panel above
 * both. PlayerScreen reads track lists, chosen track ids, technical info and player settings from
 * the view model's state and reports the player's position, duration, tracks, info and errors back
 * to it. Only the current playback error is kept locally. Button actions go to the caller's
 * callbacks, except track choices, which go straight to the view model; PlayerControl and TrackRow
 * build the control and track rows.
 */
package com.belmetix.iptv.unified

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.AspectRatio
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Error-panel button contents, kept as top-level values so the same lambdas are reused on each
 * recomposition.
 */
private val openInVlcButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.OpenInNew, null)
    Spacer(Modifier.width(12.dp))
    Text("Open in VLC App (External)", fontSize = 16.sp, fontWeight = FontWeight.Bold)
}
private val backToDetailsButtonContent: @Composable RowScope.() -> Unit = {
    Text("Back to Details", color = Color.White)
}
private val closePanelButtonContent: @Composable RowScope.() -> Unit = {
    Text("Close Panel")
}

/**
 * Full-screen player for a live channel, a movie or an episode. The stream plays through
 * LegacyVideoPlayer with the engine, hardware acceleration and buffer size from the settings; the
 * player's position, duration, tracks, technical info and errors go to the view model. The
 * channel buttons (previous, next, last channel) are shown for live streams only, and a playback
 * error opens a panel with the external player, back and close.
 */
@Composable
fun PlayerScreen(
    title: String,
    subtitle: String,
    streamUrl: String,
    isLive: Boolean,
    recordingKey: String? = null,
    isFavorite: Boolean,
    aspectRatioFitMode: AspectRatio,
    guideStartTime: String = "",
    guideEndTime: String = "",
    guideDescription: String?,
    canCycle: Boolean = false,
    onToggleFavorite: () -> Unit,
    onToggleAspectRatio: () -> Unit,
    onTogglePlayPause: () -> Unit,
    isPlaying: Boolean,
    onNextChannel: () -> Unit = {},
    onPreviousChannel: () -> Unit = {},
    onCycleChannel: () -> Unit = {},
    onPlayExternal: () -> Unit,
    onBack: () -> Unit,
    viewModel: MainViewModel
) {
    // Each new state value recomposes the screen, and settings and track ids are read afresh and
    // passed to the player as they stand.
    val state by viewModel.state.collectAsState()
    // The selected track ids from state go both to the player and to the TrackRows, so the chips
    // and the player follow the same choice.
    val settings = state.tvSettings
    // The error panel belongs to one stream: a new URL starts without it.
    var playbackError by remember(streamUrl) { mutableStateOf<String?>(null) }

    // The Box stacks children in order: video, then the bottom overlay, then the error panel, so
    // the panel covers the other two.
    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        // A live channel shares its player session under its recording key, so the preview
        // hands its running stream on to this screen.
        LegacyVideoPlayer(
            url = streamUrl,
            modifier = Modifier.fillMaxSize(),
            aspectRatio = aspectRatioFitMode,
            sharedSessionId = recordingKey,
            selectedAudioTrackId = state.selectedAudioTrackId,
            selectedSubtitleTrackId = state.selectedSubtitleTrackId,
            engine = settings.playerEngine,
            useHardwareAcceleration = settings.useHardwareAcceleration,
            bufferMs = settings.playbackBufferSizeMs,
            isPlaying = isPlaying,
            onPositionChanged = { viewModel.onPlayerPositionChanged(it) },
            onDurationChanged = { viewModel.onPlayerDurationChanged(it) },
            onPlaybackError = {
                playbackError = it
                viewModel.onPlaybackError(it)
            },
            onAudioTracksChanged = { viewModel.onAudioTracksChanged(it) },
            onSubtitleTracksChanged = { viewModel.onSubtitleTracksChanged(it) },
            onTechnicalInfoChanged = { viewModel.onTechnicalInfoChanged(it) }
        )

        // The overlay stays visible at the bottom on 60% black and grows upward as guide text,
        // track rows and technical info appear.
        Column(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth()
                .background(Color.Black.copy(alpha = 0.6f))
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // The title is cut to one line; the subtitle has no line limit.
            Text(title, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(subtitle, color = Color.White.copy(alpha = 0.7f), fontSize = 14.sp)
            // Guide times are given for live channels only, e.g. "20:00 · 35m left".
            if (guideStartTime.isNotBlank() || guideEndTime.isNotBlank()) {
                // Only non-blank times are joined, so a single time shows without a separator.
                Text(listOf(guideStartTime, guideEndTime).filter { it.isNotBlank() }.joinToString(" · "), color = Color(0xFF3B82F6), fontSize = 13.sp)
            }
            // isNullOrBlank proves guideDescription non-null here, so it passes as a String; it is
            // cut to three lines.
            if (!guideDescription.isNullOrBlank()) {
                Text(guideDescription, color = Color.White.copy(alpha = 0.8f), fontSize = 13.sp, maxLines = 3, overflow = TextOverflow.Ellipsis)
            }

            // A movie or episode gets five buttons (back, play or pause, aspect ratio, favourite,
            // external); a live stream adds previous, next and last channel around play, for
            // eight.
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                PlayerControl(Icons.Default.ArrowBack, "Back", onBack)
                if (isLive) PlayerControl(Icons.Default.SkipPrevious, "Previous Channel", onPreviousChannel)
                // Icon and description name what a tap does, Pause while playing and Play while
                // paused; the favourite button flips the same way.
                PlayerControl(if (isPlaying) Icons.Default.Pause else Icons.Default.PlayArrow, if (isPlaying) "Pause" else "Play", onTogglePlayPause)
                if (isLive) PlayerControl(Icons.Default.SkipNext, "Next Channel", onNextChannel)
                // The last-channel toggle works only once another channel has been played.
                if (isLive) PlayerControl(Icons.Default.SwapHoriz, "Last Channel", onCycleChannel, enabled = canCycle)
                PlayerControl(Icons.Default.AspectRatio, "Aspect Ratio", onToggleAspectRatio)
                Text(aspectRatioFitMode.label, color = Color.White, fontSize = 12.sp)
                PlayerControl(if (isFavorite) Icons.Default.Favorite else Icons.Default.FavoriteBorder, if (isFavorite) "Remove Favorite" else "Add Favorite", onToggleFavorite)
                PlayerControl(Icons.Default.OpenInNew, "Play External", onPlayExternal)
            }

            // Track lists appear only once the stream has reported tracks.
            if (state.audioTracks.isNotEmpty()) {
                TrackRow("Audio", state.audioTracks, state.selectedAudioTrackId) { viewModel.onSelectAudioTrack(it) }
            }
            if (state.subtitleTracks.isNotEmpty()) {
                // An Off entry with id -1 is appended after the stream's subtitle tracks, so
                // choosing it passes -1 to onSelectSubtitleTrack; it appears only when there is at
                // least one real subtitle track.
                TrackRow("Subtitles", state.subtitleTracks + PlayerMediaTrack(-1, "Off"), state.selectedSubtitleTrackId) { viewModel.onSelectSubtitleTrack(it) }
            }
            // listOfNotNull drops missing fields, so no empty separators appear; bitrate is
            // divided by 1000 before the kbps label. Info with every field null still draws an
            // empty line.
            state.technicalInfo?.let { info ->
                Text(
                    listOfNotNull(info.resolution, info.videoCodec, info.audioCodec, info.bitrate?.let { "${it / 1000} kbps" }, info.frameRate?.let { "$it fps" }, info.author).joinToString(" · "),
                    color = Color.White.copy(alpha = 0.6f),
                    fontSize = 11.sp
                )
            }
        }

        // The panel shows while an error is held; onPlaybackError stores it locally before passing
        // it to the view model. The remember key above drops it when streamUrl changes.
        playbackError?.let { error ->
            Surface(
                modifier = Modifier.align(Alignment.Center).padding(24.dp),
                shape = RoundedCornerShape(12.dp),
                color = Color(0xFF0F172A)
            ) {
                Column(modifier = Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Text(error, color = Color.White, fontSize = 16.sp)
                    Button(onClick = onPlayExternal, content = openInVlcButtonContent)
                    // Back to Details is offered only for movies and episodes, so a live error
                    // panel has just the external player and Close.
                    if (!isLive) {
                        Button(onClick = onBack, colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF334155)), content = backToDetailsButtonContent)
                    }
                    // Close clears only the local error and sends nothing to the view model; a
                    // later reported error opens the panel again.
                    OutlinedButton(onClick = { playbackError = null }, content = closePanelButtonContent)
                }
            }
        }
    }
}

/**
 * A disabled control keeps its place with a 30%-white icon; in PlayerScreen only the last-channel
 * button passes enabled.
 */
@Composable
private fun PlayerControl(icon: ImageVector, label: String, onClick: () -> Unit, enabled: Boolean = true) {
    IconButton(onClick = onClick, enabled = enabled) {
        Icon(icon, contentDescription = label, tint = if (enabled) Color.White else Color.White.copy(alpha = 0.3f))
    }
}

/**
 * One row of selectable tracks; the chosen id wins over the player's own selection once set.
 */
@Composable
private fun TrackRow(label: String, tracks: List<PlayerMediaTrack>, selectedId: Int?, onSelect: (Int) -> Unit) {
    // The fixed 72 dp label width lines up the chips of the Audio and Subtitles rows.
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(label, color = Color.White.copy(alpha = 0.7f), fontSize = 12.sp, modifier = Modifier.width(72.dp))
        // With selectedId 2, only the chip whose id is 2 is selected whatever the tracks' own
        // flags say; with null, each chip uses its track's isSelected. A tap always sends the id,
        // even for the chip already selected.
        tracks.forEach { track ->
            FilterChip(
                selected = if (selectedId != null) track.id == selectedId else track.isSelected,
                onClick = { onSelect(track.id) },
                label = { Text(track.name, fontSize = 12.sp) }
            )
        }
    }
}
