package com.belmetix.iptv.unified

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.Job

/**
 * Stops position polling and detaches the listener; a shared session is handed back
 * to the session registry, otherwise the player is released.
 */
class ExoVideoPlayerDisposable(
    private val job: Job,
    private val exoPlayer: ExoPlayer,
    private val listener: ExoVideoPlayerListener,
    private val sharedSessionId: String?
) : DisposableEffectResult {
  /**
   * Cancel polling first so no position callback runs against a released player.
   */
  override fun dispose() {
    job.cancel()
    exoPlayer.removeListener(listener)
    // A null or blank id means the player is owned here and released; otherwise the registry keeps
    // it alive for reuse.
    if (!sharedSessionId.isNullOrBlank()) {
      AndroidSharedPlayerSessions.releaseExo(sharedSessionId)
    } else {
      exoPlayer.release()
    }
  }
}
