/*
 * Wraps an okio source so reads return gunzipped, buffered bytes.
 */
package com.belmetix.iptv.unified

import okio.Source
import okio.buffer
import okio.gzip

fun Source.decompressGzip(): Source {
    return this.gzip().buffer()
}
