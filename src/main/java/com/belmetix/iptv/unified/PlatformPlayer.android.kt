/*
 * Shows a video stream inside Compose using one of two engines: LegacyVideoPlayer passes every
 * argument to an ExoPlayer composable or a libVLC composable. Each engine composable remembers one
 * player per session id and context. With a non-blank sharedSessionId the player comes from
 * AndroidSharedPlayerSessions; otherwise the composable builds its own. Separate effects push the
 * URL, play state, seek target and track choices into that player. A listener turns player events
 * into the callbacks, and a polling job reports the position until the effect is disposed. The
 * video surface is an AndroidView keyed on the player, and two restart functions run
 * LegacyVideoPlayer again on a given Composer.
 */
package com.belmetix.iptv.unified

import android.view.WindowManager
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.compose.foundation.focusable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.VLCVideoLayout

@Composable
fun LegacyVideoPlayer(
    url: String,
    modifier: Modifier = Modifier,
    aspectRatio: AspectRatio = AspectRatio.SIXTEEN_NINE,
    seekToMs: Long = -1L,
    reconnectCounter: Int = 0,
    sharedSessionId: String? = null,
    selectedAudioTrackId: Int? = null,
    selectedSubtitleTrackId: Int? = null,
    engine: PlayerEngine = PlayerEngine.EXOPLAYER,
    useHardwareAcceleration: Boolean = true,
    bufferMs: Int = 3000,
    isPlaying: Boolean = true,
    onPositionChanged: (Long) -> Unit = {},
    onDurationChanged: (Long) -> Unit = {},
    onPlaybackError: (String) -> Unit = {},
    onAudioTracksChanged: (List<PlayerMediaTrack>) -> Unit = {},
    onSubtitleTracksChanged: (List<PlayerMediaTrack>) -> Unit = {},
    onTechnicalInfoChanged: (PlayerTechnicalInfo) -> Unit = {}
) {
    // Only EXOPLAYER goes to the ExoPlayer path; every other engine value goes to VLC.
    // useHardwareAcceleration is forwarded only to VLC, so it has no effect on the ExoPlayer path.
    if (engine == PlayerEngine.EXOPLAYER) {
        ExoVideoPlayer(
            url = url,
            modifier = modifier,
            aspectRatio = aspectRatio,
            seekToMs = seekToMs,
            reconnectCounter = reconnectCounter,
            sharedSessionId = sharedSessionId,
            selectedAudioTrackId = selectedAudioTrackId,
            selectedSubtitleTrackId = selectedSubtitleTrackId,
            bufferMs = bufferMs,
            isPlaying = isPlaying,
            onPositionChanged = onPositionChanged,
            onDurationChanged = onDurationChanged,
            onPlaybackError = onPlaybackError,
            onAudioTracksChanged = onAudioTracksChanged,
            onSubtitleTracksChanged = onSubtitleTracksChanged,
            onTechnicalInfoChanged = onTechnicalInfoChanged
        )
    } else {
        VlcVideoPlayer(
            url = url,
            modifier = modifier,
            aspectRatio = aspectRatio,
            seekToMs = seekToMs,
            reconnectCounter = reconnectCounter,
            sharedSessionId = sharedSessionId,
            selectedAudioTrackId = selectedAudioTrackId,
            selectedSubtitleTrackId = selectedSubtitleTrackId,
            useHardwareAcceleration = useHardwareAcceleration,
            bufferMs = bufferMs,
            isPlaying = isPlaying,
            onPositionChanged = onPositionChanged,
            onDurationChanged = onDurationChanged,
            onPlaybackError = onPlaybackError,
            onAudioTracksChanged = onAudioTracksChanged,
            onSubtitleTracksChanged = onSubtitleTracksChanged,
            onTechnicalInfoChanged = onTechnicalInfoChanged
        )
    }
}

/**
 * Builds or reuses a libVLC session and feeds it the URL, play state, seek target and track
 * selections. Each of these runs in its own LaunchedEffect on Dispatchers.IO. Track lists,
 * duration and errors come back through a MediaPlayer event listener, and a background job reports
 * the position.
 */
@Composable
fun VlcVideoPlayer(
    url: String,
    modifier: Modifier,
    aspectRatio: AspectRatio,
    seekToMs: Long,
    reconnectCounter: Int,
    sharedSessionId: String?,
    selectedAudioTrackId: Int?,
    selectedSubtitleTrackId: Int?,
    useHardwareAcceleration: Boolean,
    bufferMs: Int,
    isPlaying: Boolean,
    onPositionChanged: (Long) -> Unit,
    onDurationChanged: (Long) -> Unit,
    onPlaybackError: (String) -> Unit,
    onAudioTracksChanged: (List<PlayerMediaTrack>) -> Unit,
    onSubtitleTracksChanged: (List<PlayerMediaTrack>) -> Unit,
    onTechnicalInfoChanged: (PlayerTechnicalInfo) -> Unit
) {
    val context = LocalContext.current
    
    // Keep the screen on while this player is shown
    DisposableEffect(Unit) {
        // The safe cast gives null when the context is not a ComponentActivity. In that case no
        // flag is added and WindowFlagDisposable receives a null window.
        val activity = context as? ComponentActivity
        val window = activity?.window
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        onDispose {
            WindowFlagDisposable(window).dispose()
        }
    }
    
    // The remember keys are only sharedSessionId and context. bufferMs is read only when the
    // session is built, so changing it later does not rebuild LibVLC or its network caching. A new
    // session id does give a new session, which reruns every effect keyed on mediaPlayer.
    val session = remember(sharedSessionId, context) {
        if (!sharedSessionId.isNullOrBlank()) {
            AndroidSharedPlayerSessions.acquireVlc(sharedSessionId) {
                // The lambda is handed to acquireVlc. When it runs, it builds a fresh LibVLC with
                // these options and wraps it together with its MediaPlayer.
                val opts = arrayListOf(
                    "--no-drop-late-frames",
                    "--no-skip-frames",
                    "--rtsp-tcp",
                    "--network-caching=$bufferMs",
                    "--clock-jitter=500"
                )
                val lib = LibVLC(context, opts)
                SharedVlcSession(lib, MediaPlayer(lib))
            }
        } else {
            // These options match the shared branch exactly; keep the two lists in step so a
            // shared player and a private player behave the same.
            val opts = arrayListOf(
                "--no-drop-late-frames",
                "--no-skip-frames",
                "--rtsp-tcp",
                "--network-caching=$bufferMs",
                "--clock-jitter=500"
            )
            val lib = LibVLC(context, opts)
            SharedVlcSession(lib, MediaPlayer(lib))
        }
    }
    val libVLC = session.libVlc
    val mediaPlayer = session.mediaPlayer
    
    // Keyed on the player too: a new session's player is given the stream even when the URL stays.
    LaunchedEffect(url, reconnectCounter, mediaPlayer) {
        // An empty URL leaves the player as it is, with whatever it was already playing.
        if (url.isEmpty()) return@LaunchedEffect

        // A shared session already playing this URL is left running
        if (!sharedSessionId.isNullOrBlank() &&
            reconnectCounter == 0 &&
            AndroidSharedPlayerSessions.getVlcActiveUrl(sharedSessionId) == url &&
            mediaPlayer.isPlaying
        ) {
            return@LaunchedEffect
        }
        
        // startVlcPlayback receives the player, the library, the URL and the session id. It also
        // gets the error callback, so its failures can be reported through onPlaybackError.
        withContext(Dispatchers.IO) {
            startVlcPlayback(
                mediaPlayer = mediaPlayer,
                libVLC = libVLC,
                url = url,
                sharedSessionId = sharedSessionId,
                onPlaybackError = onPlaybackError,
                useHardwareAcceleration = useHardwareAcceleration,
                bufferMs = bufferMs
            )
        }
    }

    // This effect is keyed only on isPlaying. It runs on the first composition and again each time
    // the flag flips. It uses the mediaPlayer captured at that launch, so a later session change
    // alone does not rerun it.
    LaunchedEffect(isPlaying) {
        withContext(Dispatchers.IO) {
            syncVlcPlayback(
                isPlaying = isPlaying,
                mediaPlayer = mediaPlayer
            )
        }
    }

    // This effect is keyed on the value, so asking for the same seek target twice in a row (for
    // example 5000 then 5000) launches only once.
    LaunchedEffect(seekToMs) {
        withContext(Dispatchers.IO) {
            seekVlcPlayer(
                seekToMs = seekToMs,
                mediaPlayer = mediaPlayer
            )
        }
    }

    // The value is passed through as it is, null included, and seekVlcPlayer's sibling
    // selectVlcAudioTrack decides what null means.
    LaunchedEffect(selectedAudioTrackId) {
        withContext(Dispatchers.IO) {
            selectVlcAudioTrack(
                selectedAudioTrackId = selectedAudioTrackId,
                mediaPlayer = mediaPlayer
            )
        }
    }

    // Subtitle selection runs independently of audio selection, so changing one id does not
    // reapply the other.
    LaunchedEffect(selectedSubtitleTrackId) {
        withContext(Dispatchers.IO) {
            applySubtitleTrack(
                selectedSubtitleTrackId = selectedSubtitleTrackId,
                mediaPlayer = mediaPlayer
            )
        }
    }
    
    DisposableEffect(mediaPlayer, sharedSessionId) {
        // The listener rebuilds the full track lists on every Playing event, including a resume
        // after a pause. In each list, isSelected is true only for the entry whose id equals the
        // player's current audio or spu track.
        val eventListener = MediaPlayer.EventListener { event ->
            when (event.type) {
                MediaPlayer.Event.Playing -> {
                    // If the player returns no track array, an empty list is reported rather than
                    // nothing at all.
                    val audioTracks = mediaPlayer.audioTracks?.map {
                        PlayerMediaTrack(
                            id = it.id,
                            name = it.name,
                            isSelected = it.id == mediaPlayer.audioTrack
                        )
                    } ?: emptyList()
                    onAudioTracksChanged(audioTracks)

                    val subtitleTracks = mediaPlayer.spuTracks?.map {
                        PlayerMediaTrack(
                            id = it.id,
                            name = it.name,
                            isSelected = it.id == mediaPlayer.spuTrack
                        )
                    } ?: emptyList()
                    onSubtitleTracksChanged(subtitleTracks)

                    // Technical info is sent only when a video track exists; audio-only streams
                    // never report a resolution.
                    mediaPlayer.currentVideoTrack?.let { videoTrack ->
                        onTechnicalInfoChanged(
                            PlayerTechnicalInfo(
                                resolution = "${videoTrack.width}x${videoTrack.height}",
                                author = "VLC Android"
                            )
                        )
                    }
                }
                MediaPlayer.Event.LengthChanged -> {
                    // The length carried by the event is passed on as a Long duration.
                    onDurationChanged(event.lengthChanged.toLong())
                }
                MediaPlayer.Event.EncounteredError -> {
                    // Every VLC error arrives as this single fixed message, so callers cannot tell
                    // one failure cause from another.
                    onPlaybackError("VLC Playback Error")
                }
            }
        }
        mediaPlayer.setEventListener(eventListener)
        
        // This job runs in its own scope on Dispatchers.Default, not the composition's. It is
        // handed only to SessionDisposable, so that is the only place it can be stopped.
        val progressJob = CoroutineScope(Dispatchers.Default).launch {
            pollPlaybackPosition(mediaPlayer, onPositionChanged)
        }

        // onDispose receives the dispose of a SessionDisposable built when the effect starts. Only
        // that callback runs on dispose.
        onDispose(
            SessionDisposable(progressJob, sharedSessionId, this, mediaPlayer, libVLC)::dispose
        )
    }
    
    // A new player (another shared session) gets a new layout attached to it.
    key(mediaPlayer) { AndroidView(
        factory = { _ ->
            VLCVideoLayout(context).apply {
                // The layout is made focusable in the view system, and the Compose modifier below
                // is made focusable too.
                isFocusable = true
                isFocusableInTouchMode = true
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
                // The player draws into this layout. The null display manager and the two flags
                // enable subtitle rendering and do not use a TextureView. This runs once per view,
                // because the factory reruns only when key(mediaPlayer) changes.
                mediaPlayer.attachViews(this, null, true, false)
            }
        },
        modifier = modifier.focusable(),
        update = { videoLayout ->
            when (aspectRatio) {
                // update reruns on recomposition, so a change of aspectRatio is applied to the
                // running player without recreating the view.
                AspectRatio.SIXTEEN_NINE -> mediaPlayer.aspectRatio = "16:9"
                AspectRatio.FOUR_THREE -> mediaPlayer.aspectRatio = "4:3"
                // ORIGINAL and STRETCH both clear the forced ratio. Together with scale 0 (fit to
                // the surface) below, they produce the same picture in VLC.
                AspectRatio.ORIGINAL -> mediaPlayer.aspectRatio = null
                AspectRatio.STRETCH -> mediaPlayer.aspectRatio = null
            }
            mediaPlayer.setScale(0f)
        }
    ) }
}

/**
 * The ExoPlayer counterpart of VlcVideoPlayer. Most player calls here run directly on the
 * composition's coroutine, not on Dispatchers.IO. Track selection maps an index within the first
 * audio or text group onto a TrackSelectionOverride.
 */
@Composable
fun ExoVideoPlayer(
    url: String,
    modifier: Modifier,
    aspectRatio: AspectRatio,
    seekToMs: Long,
    reconnectCounter: Int,
    sharedSessionId: String?,
    selectedAudioTrackId: Int?,
    selectedSubtitleTrackId: Int?,
    bufferMs: Int,
    isPlaying: Boolean,
    onPositionChanged: (Long) -> Unit,
    onDurationChanged: (Long) -> Unit,
    onPlaybackError: (String) -> Unit,
    onAudioTracksChanged: (List<PlayerMediaTrack>) -> Unit,
    onSubtitleTracksChanged: (List<PlayerMediaTrack>) -> Unit,
    onTechnicalInfoChanged: (PlayerTechnicalInfo) -> Unit
) {
    val context = LocalContext.current
    // This scope is tied to the composition. The progress job launched from it is therefore also
    // cancelled when this composable leaves, not only when the disposable runs.
    val coroutineScope = rememberCoroutineScope()
    
    // This remember is keyed like the VLC one: bufferMs and the first isPlaying value are used
    // only when the player is built.
    val exoPlayer = remember(sharedSessionId, context) {
        if (!sharedSessionId.isNullOrBlank()) {
            AndroidSharedPlayerSessions.acquireExo(sharedSessionId) {
                // setBufferDurationsMs keeps the library's default minimum and maximum buffer.
                // bufferMs is how much media must be buffered before playback starts and again
                // after a rebuffer.
                ExoPlayer.Builder(context)
                    .setLoadControl(DefaultLoadControl.Builder().setBufferDurationsMs(DefaultLoadControl.DEFAULT_MIN_BUFFER_MS, DefaultLoadControl.DEFAULT_MAX_BUFFER_MS, bufferMs, bufferMs).build())
                    .build()
                    .apply {
                        // Passing true lets the player handle audio focus itself.
                        setAudioAttributes(
                            AudioAttributes.Builder()
                                .setUsage(C.USAGE_MEDIA)
                                .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                                .build(),
                            true
                        )
                        playWhenReady = isPlaying
                    }
            }
        } else {
            // This builder duplicates the shared branch exactly; keep both in step.
            ExoPlayer.Builder(context)
                .setLoadControl(DefaultLoadControl.Builder().setBufferDurationsMs(DefaultLoadControl.DEFAULT_MIN_BUFFER_MS, DefaultLoadControl.DEFAULT_MAX_BUFFER_MS, bufferMs, bufferMs).build())
                .build()
                .apply {
                    setAudioAttributes(
                        AudioAttributes.Builder()
                            .setUsage(C.USAGE_MEDIA)
                            .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                            .build(),
                        true
                    )
                    playWhenReady = isPlaying
                }
        }
    }

    // Keyed on the player too: a new session's player is given the stream even when the URL stays.
    LaunchedEffect(url, reconnectCounter, exoPlayer) {
        // An empty URL keeps the current media untouched.
        if (url.isEmpty()) return@LaunchedEffect

        // A shared session already loaded with this URL only resumes
        if (!sharedSessionId.isNullOrBlank() &&
            reconnectCounter == 0 &&
            AndroidSharedPlayerSessions.getExoActiveUrl(sharedSessionId) == url &&
            exoPlayer.playbackState != Player.STATE_IDLE
        ) {
            // Any non-idle state counts here, including paused, buffering or ended. The player is
            // made to resume even if isPlaying is currently false.
            exoPlayer.playWhenReady = true
            return@LaunchedEffect
        }

        // This is the URI of the loaded item. It works as a second shortcut when there is no
        // shared session, or when no active URL was recorded for it.
        val currentMediaId = exoPlayer.currentMediaItem?.localConfiguration?.uri?.toString()
        // Example: the player holds this URL in STATE_READY and reconnectCounter is 0, so it only
        // resumes. Any non-zero counter skips both shortcuts and reloads, so a counter change from
        // 0 to 1 forces a fresh prepare.
        if (reconnectCounter == 0 && currentMediaId == url && exoPlayer.playbackState != Player.STATE_IDLE) {
            exoPlayer.playWhenReady = true
            return@LaunchedEffect
        }

        val mediaItem = MediaItem.fromUri(url)
        // setMediaItem replaces whatever was queued. prepare is required before play, or the
        // player stays in STATE_IDLE.
        exoPlayer.setMediaItem(mediaItem)
        exoPlayer.prepare()
        exoPlayer.play()
        if (!sharedSessionId.isNullOrBlank()) {
            // Recording the URL after starting lets a later composition with the same session id
            // take the resume shortcut above.
            AndroidSharedPlayerSessions.setExoActiveUrl(sharedSessionId, url)
        }
    }

    LaunchedEffect(isPlaying) {
        // This effect is keyed only on the flag, so after play() in the URL effect the player
        // keeps playing until isPlaying actually changes.
        exoPlayer.playWhenReady = isPlaying
    }

    LaunchedEffect(seekToMs) {
        // Negative values, including the -1 default, mean no seek.
        if (seekToMs >= 0) {
            exoPlayer.seekTo(seekToMs)
        }
    }

    LaunchedEffect(selectedAudioTrackId, selectedSubtitleTrackId) {
        // The tracks are read once, when the effect launches. If the stream has not exposed its
        // groups yet, no override is added, and nothing is retried until one of the ids changes.
        val currentTracks = exoPlayer.currentTracks
        // buildUpon starts from the current parameters, so earlier overrides and disabled types
        // carry over unless they are changed below.
        val parametersBuilder = exoPlayer.trackSelectionParameters.buildUpon()

        if (selectedAudioTrackId != null) {
            val audioGroup = currentTracks.groups.firstOrNull { it.type == C.TRACK_TYPE_AUDIO }
            if (audioGroup != null) {
                val groupIndex = currentTracks.groups.indexOf(audioGroup)
                // The id is an index inside the first audio group. Example: a group with 3 tracks
                // accepts 0, 1 and 2, and an id of 3 adds no override.
                if (selectedAudioTrackId in 0 until audioGroup.length) {
                    parametersBuilder.addOverride(
                        TrackSelectionOverride(audioGroup.mediaTrackGroup, selectedAudioTrackId)
                    )
                }
            }
        }

        if (selectedSubtitleTrackId != null) {
            // -1 turns subtitles off
            if (selectedSubtitleTrackId == -1) {
                // Only the text type is disabled; the other track types keep playing.
                parametersBuilder.setDisabledTrackTypes(setOf(C.TRACK_TYPE_TEXT))
            } else {
                // Any id other than -1 clears every disabled track type, which re-enables
                // subtitles after an earlier -1.
                parametersBuilder.setDisabledTrackTypes(emptySet())
                val subGroup = currentTracks.groups.firstOrNull { it.type == C.TRACK_TYPE_TEXT }
                if (subGroup != null && selectedSubtitleTrackId in 0 until subGroup.length) {
                    parametersBuilder.addOverride(
                        TrackSelectionOverride(subGroup.mediaTrackGroup, selectedSubtitleTrackId)
                    )
                }
            }
        }

        // Assigning the built parameters makes the player re-run track selection with the
        // overrides.
        exoPlayer.trackSelectionParameters = parametersBuilder.build()
    }

    DisposableEffect(exoPlayer) {
        // The listener is created once per player, and the callbacks it captures are the ones from
        // that composition.
        val listener = ExoVideoPlayerListener(
            onDurationChanged = onDurationChanged,
            exoPlayer = exoPlayer,
            onAudioTracksChanged = onAudioTracksChanged,
            onSubtitleTracksChanged = onSubtitleTracksChanged,
            onTechnicalInfoChanged = onTechnicalInfoChanged,
            onPlaybackError = onPlaybackError
        )
        exoPlayer.addListener(listener)

        // The position poll runs on the composition's scope, which is the main thread.
        val progressJob = coroutineScope.launch {
            pollPlayerPosition(exoPlayer, onPositionChanged)
        }

        // As with the VLC player, the ExoVideoPlayerDisposable is built when the effect starts and
        // onDispose keeps its dispose.
        onDispose(
            ExoVideoPlayerDisposable(progressJob, exoPlayer, listener, sharedSessionId)::dispose
        )
    }

    // A new player (another shared session) gets a new view bound to it.
    key(exoPlayer) { AndroidView(
        factory = { ctx ->
            PlayerView(ctx).apply {
                // Binding the player here means the view follows the player only because
                // key(exoPlayer) rebuilds the view when the player changes.
                player = exoPlayer
                // The built-in controls are hidden; this composable is driven only through its
                // arguments.
                useController = false
                // The view fills its parent; the resize mode below decides how the video fits
                // inside it.
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            }
        },
        modifier = modifier.focusProperties { canFocus = false },
        update = { playerView ->
            playerView.resizeMode = when (aspectRatio) {
                // 16:9 and 4:3 both map to FIT, so in this engine they letterbox to the stream's
                // own ratio instead of forcing one.
                AspectRatio.SIXTEEN_NINE,
                AspectRatio.FOUR_THREE -> AspectRatioFrameLayout.RESIZE_MODE_FIT
                // ZOOM fills the view and crops the overflow, and FILL stretches the video to the
                // view's shape.
                AspectRatio.ORIGINAL -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                AspectRatio.STRETCH -> AspectRatioFrameLayout.RESIZE_MODE_FILL
            }
        }
    ) }
}

// Restart entries of LegacyVideoPlayerRestartLambda and LegacyVideoPlayerPlayingRestartLambda: they run the
// player again on the given Composer with the arguments those lambdas captured.
internal fun restartLegacyVideoPlayer(url: String, modifier: Modifier, aspectRatio: AspectRatio, seekToMs: Long, bufferMs: Int, sharedSessionId: String?, selectedAudioTrackId: Int?, selectedSubtitleTrackId: Int?, useHardwareAcceleration: Boolean, isPlaying: Boolean, onPositionChanged: (Long) -> Unit, onDurationChanged: (Long) -> Unit, onAudioTracksChanged: (List<PlayerMediaTrack>) -> Unit, onSubtitleTracksChanged: (List<PlayerMediaTrack>) -> Unit, onTechnicalInfoChanged: (PlayerTechnicalInfo) -> Unit, onPlaybackError: (String) -> Unit, changed: Int, default: Int, composer: Composer, force: Int) =
    composer.invokeComposable(changed or 1) {
        // reconnectCounter and engine are not forwarded, so LegacyVideoPlayer uses their defaults
        // of 0 and EXOPLAYER here.
        LegacyVideoPlayer(url = url, modifier = modifier, aspectRatio = aspectRatio, seekToMs = seekToMs, bufferMs = bufferMs, sharedSessionId = sharedSessionId, selectedAudioTrackId = selectedAudioTrackId, selectedSubtitleTrackId = selectedSubtitleTrackId, useHardwareAcceleration = useHardwareAcceleration, isPlaying = isPlaying, onPositionChanged = onPositionChanged, onDurationChanged = onDurationChanged, onAudioTracksChanged = onAudioTracksChanged, onSubtitleTracksChanged = onSubtitleTracksChanged, onTechnicalInfoChanged = onTechnicalInfoChanged, onPlaybackError = onPlaybackError)
    }

/**
 * This forwards every argument unchanged except isPlaying, which is always true.
 */
internal fun restartLegacyVideoPlayerPlaying(url: String, modifier: Modifier, aspectRatio: AspectRatio, seekToMs: Long, bufferMs: Int, sharedSessionId: String?, selectedAudioTrackId: Int?, selectedSubtitleTrackId: Int?, useHardwareAcceleration: Boolean, onPositionChanged: (Long) -> Unit, onDurationChanged: (Long) -> Unit, onAudioTracksChanged: (List<PlayerMediaTrack>) -> Unit, onSubtitleTracksChanged: (List<PlayerMediaTrack>) -> Unit, onTechnicalInfoChanged: (PlayerTechnicalInfo) -> Unit, onPlaybackError: (String) -> Unit, changed: Int, default: Int, composer: Composer, force: Int) =
    restartLegacyVideoPlayer(url, modifier, aspectRatio, seekToMs, bufferMs, sharedSessionId, selectedAudioTrackId, selectedSubtitleTrackId, useHardwareAcceleration, true, onPositionChanged, onDurationChanged, onAudioTracksChanged, onSubtitleTracksChanged, onTechnicalInfoChanged, onPlaybackError, changed, default, composer, force)
