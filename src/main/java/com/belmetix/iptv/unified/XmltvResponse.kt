/*
 * Validates an XMLTV HTTP response, picks gzip decoding or raw bytes, and streams the body into
 * the repository's guide parser. Any status outside 2xx throws before the body is read. Batches of
 * parsed programmes are forwarded to onProgrammesParsed, and the channel list from parseGuide is
 * returned.
 */
package com.belmetix.iptv.unified

import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.contentType
import io.ktor.http.isSuccess

internal suspend fun parseXmltvResponse(
    xmltvUrl: String,
    repository: LiveRepository,
    channels: List<LiveChannel>,
    onProgress: (Int, Int) -> Unit,
    onProgrammesParsed: suspend (List<LiveProgramme>) -> Unit,
    response: HttpResponse
): List<LiveChannel> {
    if (!response.status.isSuccess()) throw Exception("HTTP ${response.status.value}")

    val contentType = response.contentType()?.toString() ?: ""
    val contentEncoding = response.headers["Content-Encoding"] ?: ""
    // Gzip is assumed if the URL ends in .gz, case-insensitively, or if the content type or
    // Content-Encoding mentions gzip.
    val gzipped = xmltvUrl.endsWith(".gz", ignoreCase = true) ||
            contentType.contains("gzip", ignoreCase = true) ||
            contentEncoding.contains("gzip", ignoreCase = true)
    Logger.d(repository.logTag,
        "XMLTV response contentType=$contentType contentEncoding=$contentEncoding gzipped=$gzipped")

    // Reading the body as a channel lets parsing start before the download finishes.
    val byteReadChannel = response.bodyAsChannel()
    val rawSource = ChannelSource(byteReadChannel)
    val source = if (gzipped) rawSource.decompressGzip() else rawSource

    Logger.d(repository.logTag, "Starting XML parsing with true network streaming")
    return repository.xmltvParser.parseGuide(source, channels, onProgress) { programs ->
        onProgrammesParsed(programs)
    }
}
