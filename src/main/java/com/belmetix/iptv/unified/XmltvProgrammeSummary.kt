/*
 * Holds one programme's text and times; unlike ProgrammeFound, title can't be null.
 */
package com.belmetix.iptv.unified

data class XmltvProgrammeSummary(
    val title: String,
    val description: String?,
    val startMillis: Long,
    val stopMillis: Long
)
