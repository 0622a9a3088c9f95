/*
 * Pairs one channel with its programme list, which is empty when none is given.
 */
package com.belmetix.iptv.unified

data class LiveChannelGuide(
    val channel: LiveChannel,
    val programmes: List<LiveProgramme> = emptyList(),
    )
