/*
 * Sets VLC's audio track only when an id is given and playback is running.
 */
package com.belmetix.iptv.unified

import org.videolan.libvlc.MediaPlayer

internal fun selectVlcAudioTrack(selectedAudioTrackId: Int?, mediaPlayer: MediaPlayer) {
    if (selectedAudioTrackId != null && mediaPlayer.isPlaying) {
        mediaPlayer.setAudioTrack(selectedAudioTrackId)
    }
}
