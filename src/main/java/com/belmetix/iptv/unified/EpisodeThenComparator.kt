/*
 * Orders episodes by the wrapped comparator, breaking its ties by episode number, so wrapping a
 * season comparator gives season-then-episode order.
 */
package com.belmetix.iptv.unified

private class EpisodeThenComparator(private val previous: Comparator<SeriesEpisode>) : Comparator<SeriesEpisode> {
    override fun compare(o1: SeriesEpisode, o2: SeriesEpisode): Int {
        val seasonCmp = previous.compare(o1, o2)
        if (seasonCmp != 0) return seasonCmp
        return compareValues(o1.episodeNumber, o2.episodeNumber)
    }
}
