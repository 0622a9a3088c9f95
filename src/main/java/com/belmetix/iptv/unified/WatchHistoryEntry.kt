/*
 * Records one viewing of a provider's content at watchedAt; positionMs and durationMs default to
 * 0.
 */
package com.belmetix.iptv.unified

data class WatchHistoryEntry(
    val id: String,
    val providerId: String,
    val contentId: String,
    val contentType: ContentType,
    val name: String,
    val iconUrl: String? = null,
    val watchedAt: Long,
    val positionMs: Long = 0,
    val durationMs: Long = 0
)
