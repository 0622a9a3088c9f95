/*
 * Loads the stored access session, or null when the store returns none.
 */
package com.belmetix.iptv.unified

import com.belmetix.iptv.unified.db.AppAccessStore

internal class ExistingSessionCoroutine(private val store: AppAccessStore) {
    operator fun invoke(): AppAccessSession? = store.loadSession()
}
