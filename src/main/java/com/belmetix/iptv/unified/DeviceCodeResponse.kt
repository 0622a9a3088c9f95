/*
 * Pairs a device code with an expiry string that may be null.
 */
package com.belmetix.iptv.unified

data class DeviceCodeResponse(
    val code: String,
    val expiresAt: String?,
)
