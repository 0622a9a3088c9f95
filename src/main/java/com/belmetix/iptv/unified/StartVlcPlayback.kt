/*
 * Stops current playback, loads url as new VLC media with decoding, caching and reconnect options,
 * then starts it and records the url for a shared session; any exception becomes an error message.
 */
package com.belmetix.iptv.unified

import android.net.Uri
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer

internal fun startVlcPlayback(mediaPlayer: MediaPlayer, libVLC: LibVLC, url: String, sharedSessionId: String?, onPlaybackError: (String) -> Unit, useHardwareAcceleration: Boolean, bufferMs: Int) {
    try {
        mediaPlayer.stop()
        val media = Media(libVLC, Uri.parse(url))
        media.setHWDecoderEnabled(useHardwareAcceleration, false)
        // Caching is in milliseconds, the buffer size from the settings.
        media.addOption(":network-caching=$bufferMs")
        media.addOption(":http-reconnect=true")
        media.addOption(":clock-jitter=500")
        media.addOption(":rtsp-tcp=true")
        mediaPlayer.media = media
        media.release()
        mediaPlayer.play()
        // The url is recorded only after play() returns without throwing, and only for a non-blank
        // session id.
        if (!sharedSessionId.isNullOrBlank()) AndroidSharedPlayerSessions.setVlcActiveUrl(sharedSessionId, url)
    } catch (e: Exception) { onPlaybackError("VLC Initialization Error: ${e.message}") }
}
