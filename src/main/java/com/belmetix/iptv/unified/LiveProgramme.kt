package com.belmetix.iptv.unified

/** An EPG programme entry parsed from XMLTV. */
data class LiveProgramme(
    val channelId: String,
    val title: String,
    val description: String? = null,
    val startMillis: Long,
    val stopMillis: Long
)
