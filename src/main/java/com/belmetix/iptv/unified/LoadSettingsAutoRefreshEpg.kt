/*
 * Returns the auto_refresh_epg setting exactly as the DAO reads it.
 */
package com.belmetix.iptv.unified

import com.belmetix.iptv.unified.db.TvDatabase

internal suspend fun TvDatabase.loadSettingsAutoRefreshEpg() = dao().getSetting("auto_refresh_epg")
