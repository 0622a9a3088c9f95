/*
 * Holds the TV app's user settings: hidden category ids per content type, playlist and EPG refresh
 * choices, sync times, download location, and player options.
 */
package com.belmetix.iptv.unified

/**
 * The last-sync times default to 0, the buffer size defaults to 3000 ms, and externalDownloadPath
 * is null unless set; copy() gives a changed instance.
 */
data class TvSettings(
    val hiddenLiveCategoryIds: Set<String> = emptySet(),
    val hiddenVodCategoryIds: Set<String> = emptySet(),
    val hiddenSeriesCategoryIds: Set<String> = emptySet(),
    val autoRefreshPlaylist: Boolean = true,
    val playlistRefreshInterval: RefreshInterval = RefreshInterval.HOURS_24,
    val autoRefreshEpg: Boolean = true,
    val epgRefreshInterval: RefreshInterval = RefreshInterval.HOURS_12,
    val lastPlaylistSyncTime: Long = 0L,
    val lastEpgSyncTime: Long = 0L,
    val downloadLocation: DownloadLocation = DownloadLocation.INTERNAL,
    val externalDownloadPath: String? = null,
    val warnOnCellularDownload: Boolean = true,
    val playerEngine: PlayerEngine = PlayerEngine.EXOPLAYER,
    val useHardwareAcceleration: Boolean = true,
    val playbackBufferSizeMs: Int = 3000
)
