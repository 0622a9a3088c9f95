// Stand-in for libVLC's VLCVideoLayout, written for this project: a plain FrameLayout that the
// player attaches to and that draws nothing, so AndroidView can host it under Robolectric.
package org.videolan.libvlc.util

import android.content.Context
import android.widget.FrameLayout
import org.videolan.libvlc.MediaPlayer

class VLCVideoLayout(context: Context) : FrameLayout(context) {
    /** The player attached to this layout, if any. */
    var mediaPlayer: MediaPlayer? = null
}
