/*
 * Fetches the stored programmes for one batch of channel ids between the from and until times.
 */
package com.belmetix.iptv.unified

import com.belmetix.iptv.unified.db.LiveProgrammeEntity
import com.belmetix.iptv.unified.db.TvDatabase

class LoadEpgBatch(private val db: TvDatabase, private val chunk: List<String>, private val from: Long, private val until: Long) {
    suspend fun run(): List<LiveProgrammeEntity> =
        db.dao().getProgrammesByChannelIds(chunk, from, until)
}
