/*
 * Stores one download by converting it to an entity and upserting it.
 */
package com.belmetix.iptv.unified

import com.belmetix.iptv.unified.db.TvDatabase
import com.belmetix.iptv.unified.db.toEntity

private suspend fun TvDatabase.saveDownload(item: DownloadItem) {
    dao().upsertDownload(item.toEntity())
}
