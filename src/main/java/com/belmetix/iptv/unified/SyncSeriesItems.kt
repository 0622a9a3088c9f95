/*
 * Stores one batch of series items and adds its size to a running total the caller keeps across
 * calls, so that progress reflects all batches so far.
 */
package com.belmetix.iptv.unified

import com.belmetix.iptv.unified.db.TvDatabase
import com.belmetix.iptv.unified.db.toEntity
import kotlin.jvm.internal.Ref
import kotlin.ranges.coerceAtMost
import kotlinx.coroutines.flow.update

internal suspend fun syncSeriesItems(
    series: List<SeriesItem>,
    seriesCount: Ref.IntRef,
    db: TvDatabase,
    model: MainViewModel,
) {
    seriesCount.element += series.size
    db.dao().upsertSeriesItems(series.map { it.toEntity() })
    // Progress is reported only on exact multiples of 1000; 25000 items give 25000/50000*0.1+0.7 =
    // 0.75, capped at 0.8.
    if (seriesCount.element % 1000 == 0) {
        model._state.update {
            it.copy(
                syncProgress = (seriesCount.element / 50000F * 0.1F + 0.7F).coerceAtMost(0.8F),
                syncMessage = "Synchronizing Series: ${seriesCount.element}",
            )
        }
    }
}
