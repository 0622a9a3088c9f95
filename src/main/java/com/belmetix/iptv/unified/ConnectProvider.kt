/*
 * Clears all stored content and deactivates every provider, then saves this server and account as
 * the one active provider, so stale content from the previous provider can't remain.
 */
package com.belmetix.iptv.unified

import com.belmetix.iptv.unified.db.ProviderConfigEntity
import com.belmetix.iptv.unified.db.TvDatabase

suspend fun connectProvider(
    db: TvDatabase,
    server: String,
    user: String,
    name: String,
    pass: String,
    type: ProviderType
) {
    db.dao().unsetActiveProviders()
    db.dao().clearAllContent()
    db.dao().upsertProvider(
        ProviderConfigEntity(
            id = server + "_" + user,
            name = name,
            serverUrl = server,
            username = user,
            password = pass,
            type = type.name,
            isActive = true
        )
    )
}
