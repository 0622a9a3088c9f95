package com.belmetix.iptv.unified

/**
 * Represents a download item for offline playback.
 */
data class DownloadItem(
    val id: String,
    val title: String,
    val type: ContentType,
    val remoteUrl: String,
    val localPath: String? = null,
    val progress: Float = 0f,
    val status: DownloadStatus = DownloadStatus.PENDING,
    val addedAt: Long = PlatformUtils.currentTimeMillis(),
    val seriesId: String? = null,
    val seasonNumber: Int? = null,
    val episodeNumber: Int? = null,
    val iconUrl: String? = null,
    val errorMessage: String? = null,
    val totalSize: Long = 0L,
    val downloadedSize: Long = 0L
)
