/*
 * Sets the player's subtitle track to the given id, but only when the id is non-null and the
 * player is playing.
 */
package com.belmetix.iptv.unified

import org.videolan.libvlc.MediaPlayer

suspend fun applySubtitleTrack(selectedSubtitleTrackId: Int?, mediaPlayer: MediaPlayer) {
        selectedSubtitleTrackId?.let {
            if (mediaPlayer.isPlaying) {
                mediaPlayer.setSpuTrack(it)
            }
        }
}
