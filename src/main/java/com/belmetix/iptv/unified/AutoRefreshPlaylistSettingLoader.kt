/*
 * Suspends while fetching the settings row stored under the key "auto_refresh_playlist" from the
 * database DAO; the result may be null.
 */
package com.belmetix.iptv.unified

import com.belmetix.iptv.unified.db.SettingsEntity
import com.belmetix.iptv.unified.db.TvDatabase

internal class AutoRefreshPlaylistSettingLoader(private val db: TvDatabase) {
    suspend fun load(): SettingsEntity? {
        return db.dao().getSetting("auto_refresh_playlist")
    }
}
