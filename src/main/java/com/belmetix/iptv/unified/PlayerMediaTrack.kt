/*
 * Describes one track, with an optional language and a selected flag.
 */
package com.belmetix.iptv.unified

data class PlayerMediaTrack(
    val id: Int,
    val name: String,
    val language: String? = null,
    val isSelected: Boolean = false
)
