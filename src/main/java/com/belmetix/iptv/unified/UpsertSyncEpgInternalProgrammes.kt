/*
 * Converts live programmes to entities and upserts them in one call; visible only in this file.
 */
package com.belmetix.iptv.unified

import com.belmetix.iptv.unified.db.TvDatabase
import com.belmetix.iptv.unified.db.toEntity

private suspend fun TvDatabase.upsertSyncEpgInternalProgrammes(programmes: List<LiveProgramme>) {
    dao().upsertLiveProgrammes(programmes.map { it.toEntity() })
}
