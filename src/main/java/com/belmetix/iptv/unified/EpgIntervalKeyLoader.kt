/*
 * Suspends while fetching the settings row under the key "epg_refresh_interval" through the
 * database DAO; the result may be null.
 */
package com.belmetix.iptv.unified

import com.belmetix.iptv.unified.db.SettingsEntity
import com.belmetix.iptv.unified.db.TvDatabase

internal class EpgIntervalKeyLoader(private val db: TvDatabase) {
    suspend fun load(): SettingsEntity? {
        return db.dao().getSetting("epg_refresh_interval")
    }
}
