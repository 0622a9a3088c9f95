/*
 * Immutable record of an email, token, expiry, device id and validation time.
 */
package com.belmetix.iptv.unified

data class AppAccessSession(
    val email: String,
    val token: String,
    val expiryDate: String?,
    val deviceId: String,
    val lastValidatedAt: Long
)
