/*
 * Private suspending wrapper that calls onLoadNextPage once per call.
 */
package com.belmetix.iptv.unified

private suspend fun SeriesLoadNextPageFromList(onLoadNextPage: () -> Unit) {
    onLoadNextPage()
}
