/*
 * Moves VLC playback to seekToMs, skipping negative targets.
 */
package com.belmetix.iptv.unified

import org.videolan.libvlc.MediaPlayer

internal fun seekVlcPlayer(seekToMs: Long, mediaPlayer: MediaPlayer) {
    // A length of 0 or less skips the seek.
    if (seekToMs >= 0 && mediaPlayer.length > 0) {
        mediaPlayer.setTime(seekToMs)
    }
}
