/*
 * Wraps an ExoPlayer with a mutable refCount, last-detach time and active URL.
 */
package com.belmetix.iptv.unified

import androidx.media3.exoplayer.ExoPlayer

internal data class SharedExoSession(
    val player: ExoPlayer,
    var refCount: Int = 0,
    var lastDetachedAtMs: Long = 0L,
    var activeUrl: String? = null
)
