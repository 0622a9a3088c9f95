/*
 * Stores one batch of live channels, adds its size to a running total the caller keeps across
 * calls, and reports progress to the view model's state.
 */
package com.belmetix.iptv.unified

import com.belmetix.iptv.unified.db.TvDatabase
import com.belmetix.iptv.unified.db.toEntity
import kotlin.jvm.internal.Ref
import kotlin.ranges.coerceAtMost
import kotlinx.coroutines.flow.update

internal suspend fun syncLiveChannels(
    live: List<LiveChannel>,
    liveCount: Ref.IntRef,
    db: TvDatabase,
    model: MainViewModel,
) {
    liveCount.element += live.size
    db.dao().upsertLiveChannels(live.map { it.toEntity() })
    // Progress is reported only when the total lands exactly on a multiple of 1000; 15000 gives
    // 15000/30000*0.2+0.1 = 0.2, capped at 0.3.
    if (liveCount.element % 1000 == 0) {
        model._state.update {
            it.copy(
                syncProgress = (liveCount.element / 30000F * 0.2F + 0.1F).coerceAtMost(0.3F),
                syncMessage = "Synchronizing Live Channels: ${liveCount.element}",
            )
        }
    }
}
