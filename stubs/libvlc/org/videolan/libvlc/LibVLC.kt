// Stand-in for libVLC's LibVLC, written for this project from the calls the app makes: the native
// libVLC renderer cannot load under Robolectric. It keeps the option list and does nothing else.
package org.videolan.libvlc

import android.content.Context

class LibVLC(context: Context, val options: List<String>) {
    /**
     * Does nothing here, while libVLC's release frees its native instance.
     */
    fun release() {}
}
