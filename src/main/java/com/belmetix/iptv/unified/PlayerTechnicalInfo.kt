/*
 * Holds optional technical details of a stream; each field defaults to null when unknown.
 */
package com.belmetix.iptv.unified

data class PlayerTechnicalInfo(
    val resolution: String? = null,
    val videoCodec: String? = null,
    val audioCodec: String? = null,
    val bitrate: Long? = null,
    val frameRate: Float? = null,
    val author: String? = null
)
