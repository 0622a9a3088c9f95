/*
 * Converts each live programme to an entity and upserts the whole list through the DAO.
 */
package com.belmetix.iptv.unified

import com.belmetix.iptv.unified.db.TvDatabase
import com.belmetix.iptv.unified.db.toEntity

internal suspend fun TvDatabase.upsertSyncEpgProgrammes(programmes: List<LiveProgramme>) {
    dao().upsertLiveProgrammes(programmes.map { it.toEntity() })
}
