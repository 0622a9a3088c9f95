/*
 * Adds a mutable refCount, last-detach time and active URL to a SharedVlcSession.
 */
package com.belmetix.iptv.unified

internal data class SharedVlcSessionEntry(
    val session: SharedVlcSession,
    var refCount: Int = 0,
    var lastDetachedAtMs: Long = 0L,
    var activeUrl: String? = null
)
