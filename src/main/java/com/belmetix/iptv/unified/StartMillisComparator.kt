/*
 * Orders live programme entities by their startMillis value, earliest first.
 */
package com.belmetix.iptv.unified

import com.belmetix.iptv.unified.db.LiveProgrammeEntity

import java.util.Comparator

internal class StartMillisComparator<T> : Comparator<LiveProgrammeEntity> {
    /**
     * Programmes with equal start times compare as zero.
     */
    override fun compare(a: LiveProgrammeEntity, b: LiveProgrammeEntity): Int =
        compareValues(a.startMillis, b.startMillis)
}
