/*
 * Immutable holder for one account's username, status, expiry, connection counts and trial flag.
 */
package com.belmetix.iptv.unified

data class AccountInfo(
    val username: String,
    val status: String,
    val expiryDate: String?,
    val activeConnections: String?,
    val maxConnections: String?,
    val isTrial: Boolean = false
)
