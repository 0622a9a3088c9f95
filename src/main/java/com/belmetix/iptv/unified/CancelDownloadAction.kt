/*
 * Removes the stored download record with the given id through the DAO.
 */
package com.belmetix.iptv.unified

import com.belmetix.iptv.unified.db.TvDatabase

class CancelDownloadAction(private val db: TvDatabase, private val id: String) {
    suspend fun run() { db.dao().deleteDownload(id) }
}
