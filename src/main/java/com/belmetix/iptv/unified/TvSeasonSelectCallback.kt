/*
 * Binds one season to the selection callback and passes its season number, converted with toInt,
 * when invoked.
 */
package com.belmetix.iptv.unified

internal class TvSeasonSelectCallback(
    private val onSelectSeason: (Int) -> Unit,
    private val season: SeriesSeason,
) : () -> Unit {
    override fun invoke() {
        onSelectSeason(season.seasonNumber.toInt())
    }
}
