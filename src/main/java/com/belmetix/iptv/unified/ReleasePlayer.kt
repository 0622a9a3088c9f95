/*
 * Stops and frees the player, then LibVLC; the first failure silently ends the sequence.
 */
package com.belmetix.iptv.unified

import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.MediaPlayer

suspend fun releasePlayer(mediaPlayer: MediaPlayer, libVLC: LibVLC) {
    runCatching {
        mediaPlayer.stop()
        mediaPlayer.release()
        libVLC.release()
    }
}
