/*
 * Captures every argument of one restartLegacyVideoPlayerPlaying call, so the call can run again
 * later with only a Composer and an int supplied.
 */
package com.belmetix.iptv.unified

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

/**
 * Fields follow the callee's parameter order because invoke passes them by position; `$changed`
 * and `$default` are passed on as captured and never recomputed.
 */
class LegacyVideoPlayerPlayingRestartLambda(
    private val url: String,
    private val modifier: Modifier,
    private val aspectRatio: AspectRatio,
    private val seekToMs: Long,
    private val bufferMs: Int,
    private val sharedSessionId: String?,
    private val selectedAudioTrackId: Int?,
    private val selectedSubtitleTrackId: Int?,
    private val useHardwareAcceleration: Boolean,
    private val onPositionChanged: (Long) -> Unit,
    private val onDurationChanged: (Long) -> Unit,
    private val onAudioTracksChanged: (List<PlayerMediaTrack>) -> Unit,
    private val onSubtitleTracksChanged: (List<PlayerMediaTrack>) -> Unit,
    private val onTechnicalInfoChanged: (PlayerTechnicalInfo) -> Unit,
    private val onPlaybackError: (String) -> Unit,
    private val `$changed`: Int,
    private val `$default`: Int
) : Function2<Composer, Int, Any?> {
  /**
   * Forwards the stored arguments unchanged, then the Composer and the int it was handed, to
   * restartLegacyVideoPlayerPlaying.
   */
  override fun invoke(composer: Composer, force: Int): Any? = restartLegacyVideoPlayerPlaying(url, modifier,
      aspectRatio, seekToMs, bufferMs, sharedSessionId, selectedAudioTrackId,
      selectedSubtitleTrackId, useHardwareAcceleration, onPositionChanged, onDurationChanged,
      onAudioTracksChanged, onSubtitleTracksChanged, onTechnicalInfoChanged, onPlaybackError,
      `$changed`, `$default`, composer, force)
}
