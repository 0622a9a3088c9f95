package com.belmetix.iptv.unified

// ---------------------------------------------------------------------------
// Download Items
// ---------------------------------------------------------------------------

enum class DownloadStatus { PENDING, DOWNLOADING, COMPLETED, FAILED, PAUSED }
