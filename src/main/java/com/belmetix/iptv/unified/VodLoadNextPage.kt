/*
 * Suspend block that ignores its CoroutineScope and calls onLoadNextPage once, without ever
 * suspending.
 */
package com.belmetix.iptv.unified

import kotlinx.coroutines.CoroutineScope

internal class VodLoadNextPage(
    private val onLoadNextPage: () -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        onLoadNextPage()
    }
}
