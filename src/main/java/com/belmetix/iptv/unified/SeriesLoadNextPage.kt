package com.belmetix.iptv.unified

/**
 * Suspends only so it can run from a coroutine; it just calls onLoadNextPage once.
 */
@Suppress("FunctionName")
private suspend fun SeriesLoadNextPage(onLoadNextPage: () -> Unit) {
    onLoadNextPage()
}
