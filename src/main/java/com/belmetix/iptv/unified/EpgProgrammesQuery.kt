/*
 * Runs the DAO programme query for one channel with the now and until values fixed at
 * construction, and each call queries again.
 */
package com.belmetix.iptv.unified

import com.belmetix.iptv.unified.db.LiveProgrammeEntity
import com.belmetix.iptv.unified.db.TvDatabase

internal class EpgProgrammesQuery(
    private val db: TvDatabase,
    private val channelId: String,
    private val now: Long,
    private val until: Long,
) {
    suspend operator fun invoke(): List<LiveProgrammeEntity> =
        db.dao().getProgrammesForChannel(channelId, now, until)
}
