/*
 * Suspending wrapper that calls onLoadNextPage once and returns; it never suspends itself.
 */
package com.belmetix.iptv.unified

@Suppress("FunctionName")
internal suspend fun SeriesLoadNextPage(onLoadNextPage: () -> Unit) {
    onLoadNextPage()
}
