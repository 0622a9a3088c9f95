/*
 * Turns a configured provider into the app's live, movie and series models and their playback
 * URLs. For an M3U provider it downloads and parses a playlist. For an Xtream provider it builds a
 * fresh XtreamClient from the server URL, username and password on every call, fetches categories
 * and items, and maps each item with a prebuilt stream URL. The load methods return complete
 * lists. The sync methods hand categories to a callback first, then items in batches of 1,000. The
 * HTTP client and parsers are created once and shared by all calls; EPG loading streams an XMLTV
 * download into parseXmltvResponse.
 */
package com.belmetix.iptv.unified

import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.prepareGet
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess

class LiveRepository {
    /**
     * Used here only for the M3U playlist and XMLTV downloads; Xtream API requests go through the
     * XtreamClient built inside each method.
     */
    private val httpClient = HttpClientProvider.create()

    private val m3uParser = M3uParser()
    /**
     * Internal, so code elsewhere in the module can use them. logTag also tags the EPG and
     * series-detail log lines below.
     */
    internal val xmltvParser = XmltvGuideParser()
    internal val logTag = "TvNativeEpg"

    /**
     * An M3U provider gets fixed placeholder values without any network call. An Xtream provider
     * is authenticated and its user_info fields are copied across.
     */
    suspend fun loadAccountInfo(provider: ProviderConfig): AccountInfo {
        if (provider.type == ProviderType.M3U) {
            return AccountInfo(
                username = "M3U Playlist",
                status = "Active",
                expiryDate = "Unlimited",
                activeConnections = "1",
                maxConnections = "Unlimited",
                isTrial = false
            )
        }

        val client = XtreamClient(provider.serverUrl, provider.username, provider.password)
        val auth = client.authenticate()
        // Only an explicit auth value of 0 is rejected. A missing user_info or a null auth passes,
        // and the fallbacks below then supply every field.
        if (auth.user_info?.auth == 0) {
            throw IllegalStateException("Invalid provider credentials")
        }

        // Blank or missing values fall back: username to the configured username, status to
        // "Unknown", and the date and connection counts to null. isTrial is true only when
        // is_trial is exactly "1".
        return AccountInfo(
            username = auth.user_info?.username?.ifBlank { provider.username } ?: provider.username,
            status = auth.user_info?.status?.ifBlank { "Unknown" } ?: "Unknown",
            expiryDate = auth.user_info?.exp_date?.ifBlank { null },
            activeConnections = auth.user_info?.active_cons?.ifBlank { null },
            maxConnections = auth.user_info?.max_connections?.ifBlank { null },
            isTrial = auth.user_info?.is_trial == "1"
        )
    }

    /**
     * Unlike the sync variant, this builds the whole channel list in memory. One stream without a
     * stream_id makes the mapping throw, which aborts the entire load.
     */
    suspend fun loadLive(provider: ProviderConfig): Pair<List<LiveCategory>, List<LiveChannel>> {
        if (provider.type == ProviderType.M3U) {
            return loadM3uPlaylist(provider.serverUrl)
        }

        val client = XtreamClient(provider.serverUrl, provider.username, provider.password)
        val auth = client.authenticate()
        if (auth.user_info?.auth == 0) {
            throw IllegalStateException("Invalid provider credentials")
        }

        // The container is chosen once from the auth response, so every channel URL in this result
        // uses the same extension.
        val liveContainer = preferredLiveContainer(auth)
        val xtreamCategories = client.getLiveCategories()
        // The synthetic "all" category always comes first, followed by the provider's categories
        // in the order they were returned.
        val categories = mutableListOf(LiveCategory("all", "All Channels"))
        xtreamCategories.forEach {
            categories.add(LiveCategory(it.category_id, it.category_name))
        }

        val xtreamStreams = client.getLiveStreams()
        val channels = xtreamStreams.map { mapXtreamLiveStreamToModel(client, it, liveContainer) }

        return Pair(categories, channels)
    }

    /**
     * Authenticates only to choose the live container; there is no M3U branch and no auth check
     * here. Categories are delivered before any channel batch.
     */
    suspend fun syncLive(
        provider: ProviderConfig,
        onCategories: suspend (List<LiveCategory>) -> Unit,
        onChannelsBatch: suspend (List<LiveChannel>) -> Unit
    ) {
        val client = XtreamClient(provider.serverUrl, provider.username, provider.password)
        val auth = client.authenticate()
        val liveContainer = preferredLiveContainer(auth)

        val xtreamCategories = client.getLiveCategories()
        val categories = mutableListOf(LiveCategory("all", "All Channels"))
        xtreamCategories.forEach {
            categories.add(LiveCategory(it.category_id, it.category_name))
        }
        onCategories(categories)

        // Example: 2,500 mappable streams produce callbacks of 1,000, then 1,000, and then the
        // final 500 at the flush below.
        val batch = mutableListOf<LiveChannel>()
        val batchSize = 1_000

        client.streamLiveStreams { stream ->
            runCatching {
                mapXtreamLiveStreamToModel(client, stream, liveContainer)
            }.onSuccess { channel ->
                batch.add(channel)
                if (batch.size >= batchSize) {
                    // toList hands the callback a copy, so clearing the buffer afterwards does not
                    // empty the list the callback received.
                    onChannelsBatch(batch.toList())
                    batch.clear()
                }
            }.onFailure {
                Logger.e(
                    "LiveRepository",
                    "Failed to map live stream: ${stream.name} (ID: ${stream.stream_id})"
                )
            }
        }

        // Flushes the remainder that never reached a full batch; when there are no streams at all,
        // no batch callback is made.
        if (batch.isNotEmpty()) {
            onChannelsBatch(batch.toList())
        }
    }

    /**
     * Builds the URL without contacting the server and always uses m3u8, whatever
     * preferredLiveContainer would pick.
     */
    fun getLiveStreamUrl(provider: ProviderConfig, channelId: String): String {
        val client = XtreamClient(provider.serverUrl, provider.username, provider.password)
        return client.buildStreamUrl(channelId, "live", "m3u8")
    }

    /**
     * Pure URL construction; the caller supplies the extension, which defaults to "mp4" when
     * omitted.
     */
    fun getMovieStreamUrl(provider: ProviderConfig, vodId: String, extension: String = "mp4"): String {
        val client = XtreamClient(provider.serverUrl, provider.username, provider.password)
        return client.buildVodStreamUrl(vodId, extension)
    }

    fun getSeriesStreamUrl(provider: ProviderConfig, episodeId: String, extension: String = "mp4"): String {
        val client = XtreamClient(provider.serverUrl, provider.username, provider.password)
        return client.buildSeriesEpisodeStreamUrl(episodeId, extension)
    }

    /**
     * A missing stream_id throws, and callers handle that differently: load methods propagate it,
     * sync methods log and skip the stream. The guide id prefers a non-blank epg_channel_id and
     * falls back to a non-blank custom_sid, otherwise null.
     */
    private fun mapXtreamLiveStreamToModel(client: XtreamClient, stream: XtreamLiveStreamResponse, liveContainer: String): LiveChannel {
        val id = stream.stream_id?.toString() ?: throw IllegalArgumentException("Missing stream_id")
        val name = stream.name ?: "Unknown Channel"
        val categoryId = stream.category_id ?: "0"
        val streamUrl = client.buildStreamUrl(id, "live", liveContainer)

        // Arguments are positional; the nulls, "Live" and "Loading guide…" are fixed initial
        // values that do not come from the stream.
        return LiveChannel(
            id,
            categoryId,
            name,
            stream.stream_icon?.takeIf { it.isNotBlank() },
            stream.epg_channel_id?.takeIf { it.isNotBlank() }
                ?: stream.custom_sid?.takeIf { it.isNotBlank() },
            null,
            "Live",
            null,
            null,
            "Loading guide…",
            streamUrl
        )
    }

    /**
     * Any non-2xx status throws with the numeric code, and a blank body throws as well, so an
     * empty playlist is never returned as success.
     */
    private suspend fun loadM3uPlaylist(url: String): Pair<List<LiveCategory>, List<LiveChannel>> {
        val response: HttpResponse = httpClient.get(url) {
            header("User-Agent", "BelmetixIPTV-NativeTV/0.1")
        }
        if (!response.status.isSuccess()) {
            throw Exception("Failed to fetch M3U: HTTP ${response.status.value}")
        }

        val content: String = response.body()
        if (content.isBlank()) {
            throw Exception("Empty M3U content")
        }

        val parsed = m3uParser.parse(content)
        // Parsed categories are appended after the synthetic "all" entry, matching the Xtream
        // category lists.
        val categories = mutableListOf(LiveCategory("all", "All Channels"))
        categories.addAll(parsed.categories)

        return Pair(categories, parsed.channels)
    }

    /**
     * An M3U provider yields two empty lists with no "all" category. No authentication call is
     * made for Xtream VOD.
     */
    suspend fun loadVod(provider: ProviderConfig): Pair<List<VodCategory>, List<VodItem>> {
        if (provider.type == ProviderType.M3U) {
            return Pair(
                listOf(),
                listOf()
            )
        }

        val client = XtreamClient(provider.serverUrl, provider.username, provider.password)
        val xtreamCategories = client.getVodCategories()
        val categories = mutableListOf(VodCategory("all", "All Movies"))
        xtreamCategories.forEach {
            categories.add(VodCategory(it.category_id, it.category_name))
        }

        val xtreamStreams = client.getVodStreams()
        val vodItems = xtreamStreams.map { mapXtreamVodStreamToModel(client, it) }

        return Pair(categories, vodItems)
    }

    suspend fun syncVod(
        provider: ProviderConfig,
        onCategories: suspend (List<VodCategory>) -> Unit,
        onItemsBatch: suspend (List<VodItem>) -> Unit
    ) {
        val client = XtreamClient(provider.serverUrl, provider.username, provider.password)
        val xtreamCategories = client.getVodCategories()
        val categories = mutableListOf(VodCategory("all", "All Movies"))
        xtreamCategories.forEach {
            categories.add(VodCategory(it.category_id, it.category_name))
        }
        onCategories(categories)

        val batch = mutableListOf<VodItem>()
        val batchSize = 1_000

        // Same batching and per-item error handling as syncLive, with 1,000 items per callback.
        client.streamVodStreams { stream ->
            runCatching {
                mapXtreamVodStreamToModel(client, stream)
            }.onSuccess { item ->
                batch.add(item)
                if (batch.size >= batchSize) {
                    onItemsBatch(batch.toList())
                    batch.clear()
                }
            }.onFailure {
                Logger.e(
                    "LiveRepository",
                    "Failed to map VOD stream: ${stream.name} (ID: ${stream.stream_id})"
                )
            }
        }

        if (batch.isNotEmpty()) {
            onItemsBatch(batch.toList())
        }
    }

    /**
     * Example: a container_extension of " mkv " becomes "mkv", and a blank or missing value
     * becomes "mp4". That value is used both in the URL and as containerExtension.
     */
    private fun mapXtreamVodStreamToModel(client: XtreamClient, stream: XtreamVodStreamResponse): VodItem {
        val id = stream.stream_id?.toString() ?: throw IllegalArgumentException("Missing stream_id")
        val name = stream.name ?: "Unknown Movie"
        val categoryId = stream.category_id ?: "0"
        val extension = stream.container_extension?.trim()?.takeIf { it.isNotBlank() } ?: "mp4"
        val streamUrl = client.buildVodStreamUrl(id, extension)

        // description and synopsis both start as the list plot; loadVodDetails can later set them
        // differently. addedDate prefers last_modified over added.
        return VodItem(
            id = id,
            categoryId = categoryId,
            name = name,
            streamUrl = streamUrl,
            containerExtension = extension,
            iconUrl = stream.stream_icon?.takeIf { it.isNotBlank() },
            description = stream.plot?.takeIf { it.isNotBlank() },
            synopsis = stream.plot?.takeIf { it.isNotBlank() },
            rating = stream.rating?.takeIf { it.isNotBlank() },
            year = parseYear(stream.year, name),
            addedDate = parseTimestamp(stream.last_modified ?: stream.added)
        )
    }

    /**
     * Extract release year from the provider's year field when present, otherwise from `(YYYY)` in the title.
     */
    private fun parseYear(yearStr: String?, name: String): Int? {
        // Try the year field first
        val yearVal = yearStr?.trim()?.toIntOrNull()
        // Both bounds are exclusive, so 1900 and 2100 are rejected. Example: a year field of
        // "2019" returns 2019, while "0" or "abc" falls through to the title.
        if (yearVal != null && yearVal > 1900 && yearVal < 2100) return yearVal

        // Fallback: (YYYY) in name
        val regex = Regex("\\((19|20)\\d{2}\\)")
        // Only a parenthesised 1900–2099 value matches. Example: "Film (1999) HD" matches
        // "(1999)", and the digit filter leaves 1999.
        val match = regex.find(name)
        if (match != null) {
            val digits = match.value.filter { it.isDigit() }
            return digits.toIntOrNull()
        }

        return null
    }

    /**
     * Convert an Xtream `last_modified` or `added` (seconds since epoch) to milliseconds.
     */
    private fun parseTimestamp(tsStr: String?): Long? {
        // Blank or non-numeric input returns null. Example: "1700000000" seconds becomes
        // 1700000000000 milliseconds.
        val s = tsStr?.trim() ?: return null
        val n = s.toLongOrNull() ?: return null
        return n * 1000L
    }

    /**
     * Mirrors loadVod: empty lists for M3U, and no authentication for Xtream.
     */
    suspend fun loadSeries(provider: ProviderConfig): Pair<List<SeriesCategory>, List<SeriesItem>> {
        if (provider.type == ProviderType.M3U) {
            return Pair(listOf(), listOf())
        }

        val client = XtreamClient(provider.serverUrl, provider.username, provider.password)
        val xtreamCategories = client.getSeriesCategories()
        val categories = mutableListOf(SeriesCategory("all", "All Series"))
        xtreamCategories.forEach {
            categories.add(SeriesCategory(it.category_id, it.category_name))
        }

        val xtreamSeries = client.getSeries()
        val seriesItems = xtreamSeries.map { mapXtreamSeriesToModel(it) }

        return Pair(categories, seriesItems)
    }

    suspend fun syncSeries(
        provider: ProviderConfig,
        onCategories: suspend (List<SeriesCategory>) -> Unit,
        onItemsBatch: suspend (List<SeriesItem>) -> Unit
    ) {
        val client = XtreamClient(provider.serverUrl, provider.username, provider.password)
        val xtreamCategories = client.getSeriesCategories()
        val categories = mutableListOf(SeriesCategory("all", "All Series"))
        xtreamCategories.forEach {
            categories.add(SeriesCategory(it.category_id, it.category_name))
        }
        onCategories(categories)

        val batch = mutableListOf<SeriesItem>()
        val batchSize = 1_000

        // Same batching and per-item error handling as the other sync methods.
        client.streamSeries { item ->
            runCatching {
                mapXtreamSeriesToModel(item)
            }.onSuccess { series ->
                batch.add(series)
                if (batch.size >= batchSize) {
                    onItemsBatch(batch.toList())
                    batch.clear()
                }
            }.onFailure {
                Logger.e(
                    "LiveRepository",
                    "Failed to map series: ${item.name} (ID: ${item.series_id})"
                )
            }
        }

        if (batch.isNotEmpty()) {
            onItemsBatch(batch.toList())
        }
    }

    /**
     * Needs no client because series entries carry no stream URL. The icon comes from cover, and
     * addedDate uses only last_modified.
     */
    private fun mapXtreamSeriesToModel(item: XtreamSeriesStreamResponse): SeriesItem {
        val id = item.series_id?.toString() ?: throw IllegalArgumentException("Missing series_id")
        val name = item.name ?: "Unknown Series"
        val categoryId = item.category_id ?: "0"

        return SeriesItem(
            id = id,
            categoryId = categoryId,
            name = name,
            iconUrl = item.cover?.takeIf { it.isNotBlank() },
            description = item.plot?.takeIf { it.isNotBlank() },
            synopsis = item.plot?.takeIf { it.isNotBlank() },
            rating = item.rating?.takeIf { it.isNotBlank() },
            year = parseYear(item.year, name),
            addedDate = parseTimestamp(item.last_modified)
        )
    }

    /**
     * A getVodInfo failure propagates to the caller. synopsis prefers the info plot, while
     * description prefers the info description; each falls back to the other and then to the
     * item's existing text.
     */
    suspend fun loadVodDetails(provider: ProviderConfig, vod: VodItem): VodItem {
        val client = XtreamClient(provider.serverUrl, provider.username, provider.password)
        val info = client.getVodInfo(vod.id)
        val plot = info.plot?.takeIf { it.isNotBlank() }
            ?: info.description?.takeIf { it.isNotBlank() }
            ?: vod.synopsis?.takeIf { it.isNotBlank() }
            ?: vod.description?.takeIf { it.isNotBlank() }
        return vod.copy(
            iconUrl = info.movieImage?.takeIf { it.isNotBlank() } ?: vod.iconUrl,
            description = info.description?.takeIf { it.isNotBlank() }
                ?: info.plot?.takeIf { it.isNotBlank() }
                ?: vod.description?.takeIf { it.isNotBlank() }
                ?: vod.synopsis?.takeIf { it.isNotBlank() },
            synopsis = plot,
            rating = info.rating?.takeIf { it.isNotBlank() } ?: vod.rating,
        )
    }

    suspend fun loadSeriesDetails(
        provider: ProviderConfig,
        series: SeriesItem,
    ): Triple<SeriesItem, List<SeriesSeason>, List<SeriesEpisode>> {
        Logger.d(logTag, "Loading details for series: ${series.name} (ID: ${series.id})")
        val client = XtreamClient(provider.serverUrl, provider.username, provider.password)
        // A failed info request is logged and replaced by an empty response. Its blank strings
        // fail the takeIf checks, so the existing fields are kept and no seasons or episodes are
        // produced.
        val info = runCatching {
            client.getSeriesInfo(series.id)
        }.getOrElse {
            Logger.e(logTag, "Failed to get series info for ${series.id}: ${it.message}")
            XtreamSeriesInfoResponse("", "", "", emptyMap())
        }

        // Order: the fetched plot first, then the existing synopsis, then the existing
        // description. The description field below checks the last two in reverse order.
        val plot = info.plot?.takeIf { it.isNotBlank() }
            ?: series.synopsis?.takeIf { it.isNotBlank() }
            ?: series.description?.takeIf { it.isNotBlank() }

        val updatedSeries = series.copy(
            iconUrl = info.cover?.takeIf { it.isNotBlank() } ?: series.iconUrl,
            description = info.plot?.takeIf { it.isNotBlank() }
                ?: series.description?.takeIf { it.isNotBlank() }
                ?: series.synopsis?.takeIf { it.isNotBlank() },
            synopsis = plot,
            rating = info.rating?.takeIf { it.isNotBlank() } ?: series.rating,
        )

        // One season per key of the episodes map, in sorted key order; a key whose episode list is
        // empty still produces a season.
        val seasons = info.episodes.keys.sorted().map { seasonNum ->
            SeriesSeason(series.id, seasonNum, "Season $seasonNum")
        }

        // Each episode's extension is trimmed and defaults to "mp4" before its URL is built. The
        // flattened list is then ordered by season and then by episode number, whatever the map
        // order.
        val episodes = info.episodes.flatMap { (seasonNum, episodeList) ->
            episodeList.map { episodeResponse ->
                val extension = episodeResponse.container_extension.trim().takeIf { it.isNotBlank() } ?: "mp4"
                SeriesEpisode(
                    id = episodeResponse.id,
                    seriesId = series.id,
                    seasonNumber = seasonNum,
                    episodeNumber = episodeResponse.episode_num,
                    title = episodeResponse.title,
                    containerExtension = extension,
                    streamUrl = client.buildSeriesEpisodeStreamUrl(episodeResponse.id, extension),
                    synopsis = episodeResponse.plot?.takeIf { it.isNotBlank() },
                    rating = episodeResponse.rating?.takeIf { it.isNotBlank() },
                )
            }
        }.sortedWith(compareBy<SeriesEpisode> { it.seasonNumber }.thenBy { it.episodeNumber })

        return Triple(updatedSeries, seasons, episodes)
    }

    suspend fun loadEpg(
        provider: ProviderConfig,
        channels: List<LiveChannel>,
        onProgrammesParsed: suspend (List<LiveProgramme>) -> Unit,
        onProgress: (Int, Int) -> Unit
    ): List<LiveChannel> {
        // An M3U provider gets its channel list back unchanged, and neither callback is called.
        if (provider.type == ProviderType.M3U) {
            return channels
        }

        Logger.d(logTag, "loadEpg called with ${channels.size} channels")
        // Any failure, whether building the URL, the request or the parsing, is logged, and the
        // unchanged input channels are returned instead.
        return runCatching {
            val client = XtreamClient(provider.serverUrl, provider.username, provider.password)
            val xmltvUrl = client.buildXmltvUrl()
            Logger.d(logTag, "Fetching XMLTV from: $xmltvUrl")
            // prepareGet with execute keeps the response open only inside the block, so
            // parseXmltvResponse must consume the body there. This repository is passed along with
            // the callbacks.
            httpClient.prepareGet(xmltvUrl) {
                header("User-Agent", "VLC/3.0.18 LibVLC/3.0.18")
            }.execute { response ->
                parseXmltvResponse(xmltvUrl, this, channels, onProgress, onProgrammesParsed, response)
            }
        }.onFailure {
            Logger.e(logTag, "Failed to load EPG: ${it.message}")
        }.getOrElse { channels }
    }

    /**
     * Formats are trimmed, lowercased and blank-filtered first. Examples: ["m3u8","ts"] gives
     * m3u8; [" TS "] or ["mpegts"] gives ts; a null or empty list, or ["rtmp"], gives m3u8.
     */
    private fun preferredLiveContainer(auth: XtreamAuthResponse): String {
        val allowedFormats = auth.user_info?.allowed_output_formats
            ?.map { it.trim().lowercase() }
            ?.filter { it.isNotBlank() }
            .orEmpty()
        return if (!allowedFormats.contains("m3u8") && (allowedFormats.contains("ts") || allowedFormats.contains("mpegts"))) {
            "ts"
        } else {
            "m3u8"
        }
    }
}
