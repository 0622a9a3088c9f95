/*
 * Orders programme rows by start time, earliest first, for use when sorting them.
 */
package com.belmetix.iptv.unified

import com.belmetix.iptv.unified.db.LiveProgrammeEntity

internal class EpgProgrammeStartComparator : Comparator<LiveProgrammeEntity> {
    override fun compare(a: LiveProgrammeEntity, b: LiveProgrammeEntity): Int = compareValues(a.startMillis, b.startMillis)
}
