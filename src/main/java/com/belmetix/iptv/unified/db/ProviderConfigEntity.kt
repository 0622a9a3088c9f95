package com.belmetix.iptv.unified.db

/**
 * Provider login row holding server, credentials and type; isActive defaults to false.
 */
data class ProviderConfigEntity(
    val id: String,
    val name: String,
    val serverUrl: String,
    val username: String,
    val password: String,
    val type: String,
    val isActive: Boolean = false
)
