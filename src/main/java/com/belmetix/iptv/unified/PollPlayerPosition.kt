package com.belmetix.iptv.unified

import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.delay

/**
 * Reports the playback position once a second while the player is playing.
 */
internal suspend fun pollPlayerPosition(exoPlayer: ExoPlayer, onPositionChanged: (Long) -> Unit) {
  // Runs until its coroutine is cancelled; delay is the cancellation point.
  while (true) {
    if (exoPlayer.isPlaying()) {
      val currentPosition = exoPlayer.getCurrentPosition()
      onPositionChanged(currentPosition)
    }
    // Polls even while paused, so a pause leaves the last reported position unchanged.
    delay(1000)
  }
}
