/*
 * Keeps reference-counted ExoPlayer and VLC player instances in two maps keyed by session id, so
 * several callers can share one player per id. Each acquire call builds a player through the given
 * factory only when the id has no entry, then raises its count and clears its detach time. Each
 * release call lowers the count and stamps the detach time once the count reaches zero. Entries
 * left unused for a minute are released on the next acquire or release, and a map that grows past
 * eight entries has its longest-unused players released. Every method locks this object, so the
 * maps are only touched under that lock.
 */
package com.belmetix.iptv.unified

import androidx.media3.exoplayer.ExoPlayer

internal object AndroidSharedPlayerSessions {
    /**
     * A session with no holders for at least this long (one minute) is released by
     * evictIdleLocked.
     */
    private const val IDLE_EVICT_MS = 60_000L
    /**
     * Per-map limit; only entries with a zero count can be evicted to meet it, so a map stays
     * above it while all its players are held.
     */
    private const val MAX_CACHED_SHARED_SESSIONS = 8

    private val exoPlayers = mutableMapOf<String, SharedExoSession>()
    private val vlcSessions = mutableMapOf<String, SharedVlcSessionEntry>()

    @Synchronized
    fun acquireExo(sessionId: String, factory: () -> ExoPlayer): ExoPlayer {
        // Idle eviction runs before the lookup, so an id reacquired after a minute unused gets a
        // new player from the factory, not the old one.
        evictIdleLocked()
        val session = exoPlayers.getOrPut(sessionId) { SharedExoSession(factory()) }
        session.refCount += 1
        // Zero marks the session as held; evictIdleLocked skips entries whose detach time is zero.
        session.lastDetachedAtMs = 0L
        // The entry just acquired has a count of at least one, so the cap can only evict other,
        // unused sessions.
        enforceCapLocked()
        return session.player
    }

    @Synchronized
    fun releaseExo(sessionId: String) {
        val session = exoPlayers[sessionId] ?: return
        // Clamped so surplus releases can't push the count below zero.
        session.refCount = (session.refCount - 1).coerceAtLeast(0)
        if (session.refCount == 0) {
            session.lastDetachedAtMs = System.currentTimeMillis()
        }
        evictIdleLocked()
    }

    @Synchronized
    fun getExoActiveUrl(sessionId: String): String? = exoPlayers[sessionId]?.activeUrl

    @Synchronized
    fun setExoActiveUrl(sessionId: String, url: String) {
        // Does nothing when the id has no live session.
        exoPlayers[sessionId]?.activeUrl = url
    }

    @Synchronized
    fun acquireVlc(sessionId: String, factory: () -> SharedVlcSession): SharedVlcSession {
        evictIdleLocked()
        val entry = vlcSessions.getOrPut(sessionId) { SharedVlcSessionEntry(factory()) }
        entry.refCount += 1
        entry.lastDetachedAtMs = 0L
        enforceCapLocked()
        return entry.session
    }

    @Synchronized
    fun releaseVlc(sessionId: String): Int {
        // Returns the remaining holder count, or 0 when the id is unknown.
        val entry = vlcSessions[sessionId] ?: return 0
        entry.refCount = (entry.refCount - 1).coerceAtLeast(0)
        if (entry.refCount == 0) {
            entry.lastDetachedAtMs = System.currentTimeMillis()
        }
        evictIdleLocked()
        return entry.refCount
    }

    @Synchronized
    fun getVlcActiveUrl(sessionId: String): String? = vlcSessions[sessionId]?.activeUrl

    @Synchronized
    fun setVlcActiveUrl(sessionId: String, url: String) {
        vlcSessions[sessionId]?.activeUrl = url
    }

    @Synchronized
    private fun enforceCapLocked() {
        if (exoPlayers.size > MAX_CACHED_SHARED_SESSIONS) {
            // The filtered, sorted list is a separate copy, so removing from the map inside
            // forEach is allowed; with ten entries of which three are unused, the two detached
            // earliest are evicted.
            exoPlayers.entries
                .filter { it.value.refCount == 0 }
                .sortedBy { it.value.lastDetachedAtMs }
                .take((exoPlayers.size - MAX_CACHED_SHARED_SESSIONS).coerceAtLeast(0))
                .forEach {
                    // A failing release is swallowed and the entry is removed anyway.
                    runCatching { it.value.player.release() }
                    exoPlayers.remove(it.key)
                }
        }
        if (vlcSessions.size > MAX_CACHED_SHARED_SESSIONS) {
            vlcSessions.entries
                .filter { it.value.refCount == 0 }
                .sortedBy { it.value.lastDetachedAtMs }
                .take((vlcSessions.size - MAX_CACHED_SHARED_SESSIONS).coerceAtLeast(0))
                .forEach {
                    // If any call here throws, the later calls are skipped, but the entry is still
                    // removed.
                    runCatching {
                        it.value.session.mediaPlayer.stop()
                        it.value.session.mediaPlayer.release()
                        it.value.session.libVlc.release()
                    }
                    vlcSessions.remove(it.key)
                }
        }
    }

    @Synchronized
    private fun evictIdleLocked() {
        // One timestamp serves both maps; an entry detached at 1,000 ms is evicted by any call at
        // 61,000 ms or later.
        val now = System.currentTimeMillis()
        // The check lastDetachedAtMs > 0 excludes held entries, whose time was reset to zero on
        // acquire.
        exoPlayers.filter { (_, session) ->
            session.refCount == 0 &&
                session.lastDetachedAtMs > 0L &&
                now - session.lastDetachedAtMs >= IDLE_EVICT_MS
        }.keys.forEach { key ->
            exoPlayers.remove(key)?.let { session ->
                runCatching { session.player.release() }
            }
        }

        vlcSessions.filter { (_, session) ->
            session.refCount == 0 &&
                session.lastDetachedAtMs > 0L &&
                now - session.lastDetachedAtMs >= IDLE_EVICT_MS
        }.keys.forEach { key ->
            vlcSessions.remove(key)?.session?.let { session ->
                runCatching {
                    session.mediaPlayer.stop()
                    session.mediaPlayer.release()
                    session.libVlc.release()
                }
            }
        }
    }
}
