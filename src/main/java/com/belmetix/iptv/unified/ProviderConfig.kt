/*
 * Holds a provider's server address, login and kind; it defaults to an inactive XTREAM provider.
 */
package com.belmetix.iptv.unified

data class ProviderConfig(
    val id: String = "",
    val name: String,
    val serverUrl: String,
    val username: String,
    val password: String,
    val type: ProviderType = ProviderType.XTREAM,
    val isActive: Boolean = false
)
