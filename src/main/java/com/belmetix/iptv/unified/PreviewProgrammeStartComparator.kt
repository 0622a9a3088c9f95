/*
 * Orders programme rows by ascending start time, the same rule as EpgProgrammeStartComparator, so
 * both sorts give the same order.
 */
package com.belmetix.iptv.unified

import com.belmetix.iptv.unified.db.LiveProgrammeEntity

internal class PreviewProgrammeStartComparator : Comparator<com.belmetix.iptv.unified.db.LiveProgrammeEntity> {
    override fun compare(a: LiveProgrammeEntity, b: LiveProgrammeEntity): Int = compareValues(a.startMillis, b.startMillis)
}
