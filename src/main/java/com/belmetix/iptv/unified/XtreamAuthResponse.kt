package com.belmetix.iptv.unified

/**
 * Response from Xtream Codes authentication API.
 */
data class XtreamAuthResponse(
    val user_info: XtreamUserInfo? = null,
    val server_info: XtreamServerInfo? = null
)
