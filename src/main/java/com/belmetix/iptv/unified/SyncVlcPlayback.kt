/*
 * Brings VLC's play state in line with isPlaying; a matching state makes no call.
 */
package com.belmetix.iptv.unified

import org.videolan.libvlc.MediaPlayer

internal fun syncVlcPlayback(isPlaying: Boolean, mediaPlayer: MediaPlayer) {
    if (isPlaying && !mediaPlayer.isPlaying) {
        mediaPlayer.play()
    } else if (!isPlaying && mediaPlayer.isPlaying) {
        mediaPlayer.pause()
    }
}
