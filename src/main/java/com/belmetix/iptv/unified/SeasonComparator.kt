/*
 * Orders episodes by season number only, so episodes in one season compare equal.
 */
package com.belmetix.iptv.unified

private class SeasonComparator : Comparator<SeriesEpisode> {
    override fun compare(o1: SeriesEpisode, o2: SeriesEpisode): Int =
        compareValues(o1.seasonNumber, o2.seasonNumber)
}
