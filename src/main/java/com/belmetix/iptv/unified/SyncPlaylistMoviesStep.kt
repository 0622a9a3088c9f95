/*
 * Writes one batch of movies during syncAll and adds its size to a running count that is shared
 * across batches, so later batches keep counting on.
 */
package com.belmetix.iptv.unified

import com.belmetix.iptv.unified.db.TvDatabase
import com.belmetix.iptv.unified.db.toEntity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.update

class SyncPlaylistMoviesStep(private val movieCount: Ref.IntRef, private val db: TvDatabase, private val model: MainViewModel) {
    suspend operator fun invoke(list: List<VodItem>) {
        movieCount.element += list.size
        db.dao().upsertVodItems(list.map { it.toEntity() })
        // Report progress every 1000 movies, mapped into the 0.4..0.6 range
        if (movieCount.element % 1000 == 0) {
            // Runs only when the running total lands exactly on a multiple of 1,000. For example,
            // 20,000 gives 0.4 + 0.1 × 0.2 = 0.42, and 200,000 or more gives 0.6.
            model._state.update { 
                it.copy(
                    syncMessage = "Synchronizing Movies: ${movieCount.element}",
                    syncProgress = (0.4f + (movieCount.element / 200000f) * 0.2f).coerceAtMost(0.6f)
                )
            }
        }
    }
}
