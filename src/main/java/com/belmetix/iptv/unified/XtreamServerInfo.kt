package com.belmetix.iptv.unified

/**
 * The server_info section of the Xtream Codes authentication reply.
 */
data class XtreamServerInfo(
    val url: String = "",
    val port: String = "",
    val https_port: String = "",
    val server_protocol: String = "",
    val rtmp_port: String = "",
    val timezone: String = "",
    val timestamp_now: Long = 0L,
    val time_now: String = ""
)
