/*
 * Reports the player's time in milliseconds about once a second while it plays, and loops until
 * the calling coroutine is cancelled.
 */
package com.belmetix.iptv.unified

import kotlinx.coroutines.delay
import org.videolan.libvlc.MediaPlayer

suspend fun pollPlaybackPosition(
    mediaPlayer: MediaPlayer,
    onPositionChanged: (Long) -> Unit
) {
    while (true) {
        try {
            if (mediaPlayer.isPlaying) {
                onPositionChanged(mediaPlayer.time)
            }
        } catch (_: Exception) {
            // Ignore and keep polling
        }

        delay(1000)
    }
}
