package com.belmetix.iptv.unified

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

/**
 * Same capture as LegacyVideoPlayerPlayingRestartLambda, plus isPlaying; the fields are passed
 * on in declaration order.
 */
class LegacyVideoPlayerRestartLambda(
    private val url: String,
    private val modifier: Modifier,
    private val aspectRatio: AspectRatio,
    private val seekToMs: Long,
    private val bufferMs: Int,
    private val sharedSessionId: String?,
    private val selectedAudioTrackId: Int?,
    private val selectedSubtitleTrackId: Int?,
    private val useHardwareAcceleration: Boolean,
    private val isPlaying: Boolean,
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
   * The order must match restartLegacyVideoPlayer's parameters, with the Composer and the int it was
   * handed always last.
   */
  override fun invoke(composer: Composer, force: Int): Any? = restartLegacyVideoPlayer(url, modifier,
      aspectRatio, seekToMs, bufferMs, sharedSessionId, selectedAudioTrackId,
      selectedSubtitleTrackId, useHardwareAcceleration, isPlaying, onPositionChanged,
      onDurationChanged, onAudioTracksChanged, onSubtitleTracksChanged, onTechnicalInfoChanged,
      onPlaybackError, `$changed`, `$default`, composer, force)
}
