/*
 * Writes all 12 TvSettings values as text rows, one upsert per key, in sequence. updateSetting
 * runs it in a coroutine; saveSettings waits for it. The text forms are the ones loadTvSettings
 * parses back: booleans and numbers through toString, intervals by their key, enums by their name.
 */
package com.belmetix.iptv.unified

import com.belmetix.iptv.unified.db.TvDatabase
import kotlinx.coroutines.CoroutineScope

class UpdateSettingStep(private val db: TvDatabase, private val settings: TvSettings) {
    suspend operator fun invoke(scope: CoroutineScope) {
        db.dao().upsertSetting(com.belmetix.iptv.unified.db.SettingsEntity("epg_refresh_interval", settings.epgRefreshInterval.key))
        db.dao().upsertSetting(com.belmetix.iptv.unified.db.SettingsEntity("auto_refresh_epg", settings.autoRefreshEpg.toString()))
        db.dao().upsertSetting(com.belmetix.iptv.unified.db.SettingsEntity("auto_refresh_playlist", settings.autoRefreshPlaylist.toString()))
        db.dao().upsertSetting(com.belmetix.iptv.unified.db.SettingsEntity("playlist_refresh_interval", settings.playlistRefreshInterval.key))
        db.dao().upsertSetting(com.belmetix.iptv.unified.db.SettingsEntity("download_location", settings.downloadLocation.name))
        // A null path is stored as an empty string. On load, ifBlank turns it back to null and the
        // default applies.
        db.dao().upsertSetting(com.belmetix.iptv.unified.db.SettingsEntity("external_download_path", settings.externalDownloadPath ?: ""))
        db.dao().upsertSetting(com.belmetix.iptv.unified.db.SettingsEntity("warn_on_cellular_download", settings.warnOnCellularDownload.toString()))
        db.dao().upsertSetting(com.belmetix.iptv.unified.db.SettingsEntity("last_playlist_sync_time", settings.lastPlaylistSyncTime.toString()))
        db.dao().upsertSetting(com.belmetix.iptv.unified.db.SettingsEntity("last_epg_sync_time", settings.lastEpgSyncTime.toString()))
        db.dao().upsertSetting(com.belmetix.iptv.unified.db.SettingsEntity("player_engine", settings.playerEngine.name))
        db.dao().upsertSetting(com.belmetix.iptv.unified.db.SettingsEntity("use_hardware_acceleration", settings.useHardwareAcceleration.toString()))
        db.dao().upsertSetting(com.belmetix.iptv.unified.db.SettingsEntity("playback_buffer_size", settings.playbackBufferSizeMs.toString()))
    }
}
