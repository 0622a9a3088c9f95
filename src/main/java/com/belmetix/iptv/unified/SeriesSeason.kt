/*
 * Links a numbered, named season to its series through seriesId.
 */
package com.belmetix.iptv.unified

data class SeriesSeason(
    val seriesId: String,
    val seasonNumber: Int,
    val name: String
)
