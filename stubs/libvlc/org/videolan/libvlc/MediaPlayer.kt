// Stand-in for libVLC's MediaPlayer, written for this project from the calls the app makes: the
// native renderer cannot load under Robolectric. It keeps the media, play/pause state, time, track
// choices and aspect ratio, links itself to the layout it is attached to, fires Playing,
// LengthChanged and EncounteredError (a local file that is not there) to its listener, and draws
// nothing. As libVLC's, play() with no media starts nothing and reports nothing. It decodes
// nothing, so it has no tracks and a length of 0.
package org.videolan.libvlc

import org.videolan.libvlc.util.VLCVideoLayout
import java.io.File

class MediaPlayer(libVLC: LibVLC) {
    fun interface EventListener {
        fun onEvent(event: Event)
    }

    class Event(val type: Int, val lengthChanged: Long = 0L) {
        companion object {
            const val Playing = 1
            const val LengthChanged = 2
            const val EncounteredError = 3
        }
    }

    class TrackDescription(val id: Int, val name: String)

    private var listener: EventListener? = null
    private var startedAtMs = 0L
    private var baseTimeMs = 0L

    var media: Media? = null
    var aspectRatio: String? = null
    @Volatile
    var isPlaying = false
        private set
    val length: Long = 0L
    val time: Long
        get() = baseTimeMs + if (isPlaying) System.currentTimeMillis() - startedAtMs else 0L
    var audioTrack = -1
        private set
    var spuTrack = -1
        private set
    val audioTracks: Array<TrackDescription>? = null
    val spuTracks: Array<TrackDescription>? = null
    val currentVideoTrack: Media.VideoTrack? = null
    private var videoLayout: VLCVideoLayout? = null

    fun setEventListener(listener: EventListener?) {
        this.listener = listener
    }

    /** Plays the kept media; with no media it does nothing, and a local file that is not there reports an error. */
    fun play() {
        val uri = media?.uri ?: return
        if (uri.scheme == "file" && !File(uri.path ?: "").exists()) {
            listener?.onEvent(Event(Event.EncounteredError))
            return
        }
        if (isPlaying) return
        startedAtMs = System.currentTimeMillis()
        isPlaying = true
        // Events reach the listener at once, on the calling thread; libVLC posts them later
        // instead.
        listener?.onEvent(Event(Event.Playing))
        listener?.onEvent(Event(Event.LengthChanged, length))
    }

    fun pause() {
        baseTimeMs = time
        isPlaying = false
    }

    fun stop() {
        isPlaying = false
        baseTimeMs = 0L
    }

    fun release() {
        stop()
        listener = null
    }

    fun setTime(timeMs: Long) {
        baseTimeMs = timeMs
        startedAtMs = System.currentTimeMillis()
    }

    fun setAudioTrack(id: Int) {
        audioTrack = id
    }

    fun setSpuTrack(id: Int) {
        spuTrack = id
    }

    /**
     * Ignored here, while libVLC's scales the video.
     */
    fun setScale(scale: Float) {}

    fun attachViews(layout: VLCVideoLayout, displayManager: Any?, enableSubtitles: Boolean, useTextureView: Boolean) {
        videoLayout = layout
        layout.mediaPlayer = this
    }

    fun detachViews() {
        videoLayout?.mediaPlayer = null
        videoLayout = null
    }
}
