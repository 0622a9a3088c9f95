/*
 * Sealed events built from XML input: a channel with its display names, or a programme.
 */
package com.belmetix.iptv.unified

sealed class XmlEvent {
    data class ChannelFound(
        val id: String,
        val displayNames: List<String>
    ) : XmlEvent()

    /**
     * channelId, title and description may be null, so consumers must handle their absence.
     */
    data class ProgrammeFound(
        val channelId: String?,
        val title: String?,
        val description: String?,
        val startMillis: Long,
        val stopMillis: Long
    ) : XmlEvent()
}
