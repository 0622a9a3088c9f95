/*
 * Fetches one channel's programmes with the now and until values fixed at construction; invoke is
 * not an operator, so callers must call it by name.
 */
package com.belmetix.iptv.unified

import com.belmetix.iptv.unified.db.LiveProgrammeEntity
import com.belmetix.iptv.unified.db.TvDatabase

internal class ProgrammesForChannelQuery(
    private val db: TvDatabase,
    private val channelId: String,
    private val now: Long,
    private val until: Long,
) {
    suspend fun invoke(): List<LiveProgrammeEntity> =
        db.dao().getProgrammesForChannel(channelId, now, until)
}
