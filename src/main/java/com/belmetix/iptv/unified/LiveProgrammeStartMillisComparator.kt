/*
 * Orders live programmes by startMillis in ascending order, so sorting with it puts the earliest
 * start first.
 */
package com.belmetix.iptv.unified

import kotlin.comparisons.compareValues

private class LiveProgrammeStartMillisComparator : Comparator<LiveProgramme> {
     override fun compare(o1: LiveProgramme, o2: LiveProgramme): Int =
        compareValues(o1.startMillis, o2.startMillis)
 }
