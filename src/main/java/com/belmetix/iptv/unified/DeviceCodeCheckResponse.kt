/*
 * Device-code check result: an activated flag, with every other field optional and null by
 * default.
 */
package com.belmetix.iptv.unified

data class DeviceCodeCheckResponse(
    val activated: Boolean,
    val email: String? = null,
    val token: String? = null,
    val expiryDate: String? = null,
    val message: String? = null,
)
