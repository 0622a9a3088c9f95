package com.belmetix.iptv.unified

// ---------------------------------------------------------------------------
// Core Models
// ---------------------------------------------------------------------------

enum class ContentType { LIVE, VOD, SERIES }
