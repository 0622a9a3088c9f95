/*
 * Lists the two kinds of provider source; ProviderConfig uses XTREAM by default.
 */
package com.belmetix.iptv.unified

enum class ProviderType {
    XTREAM,
    M3U
}
