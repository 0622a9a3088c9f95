/*
 * Immutable record of an email, token, expiry and active flag.
 */
package com.belmetix.iptv.unified

data class AppAccessStatus(
    val email: String,
    val token: String,
    val expiryDate: String?,
    val isActive: Boolean
)
