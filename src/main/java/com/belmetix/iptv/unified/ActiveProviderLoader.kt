/*
 * Fetches the active provider configuration from the DAO, or null when there is none.
 */
package com.belmetix.iptv.unified

import com.belmetix.iptv.unified.db.ProviderConfigEntity
import com.belmetix.iptv.unified.db.TvDatabase

class ActiveProviderLoader(private val db: TvDatabase) {
    suspend fun run(): ProviderConfigEntity? = db.dao().getActiveProvider()
}
