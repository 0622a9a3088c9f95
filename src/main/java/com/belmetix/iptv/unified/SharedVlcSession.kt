/*
 * Bundles a LibVLC instance and a MediaPlayer into one value.
 */
package com.belmetix.iptv.unified

import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.MediaPlayer

internal data class SharedVlcSession(val libVlc: LibVLC, val mediaPlayer: MediaPlayer)
