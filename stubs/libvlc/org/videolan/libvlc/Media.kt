// Stand-in for libVLC's Media, written for this project from the calls the app makes: it keeps the
// URI, the options and the decoder flags and decodes nothing.
package org.videolan.libvlc

import android.net.Uri

class Media(libVLC: LibVLC, val uri: Uri) {
    val options = mutableListOf<String>()
    var hwDecoderEnabled = false
        private set

    fun addOption(option: String) {
        options += option
    }

    /**
     * The force flag is ignored here, unlike in libVLC.
     */
    fun setHWDecoderEnabled(enabled: Boolean, force: Boolean) {
        hwDecoderEnabled = enabled
    }

    fun release() {}

    /** A video track as the player reports it; the stand-in decodes nothing, so it has none. */
    class VideoTrack(val width: Int, val height: Int)
}
