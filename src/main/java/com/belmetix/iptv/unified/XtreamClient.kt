/*
 * Talks to an Xtream-style player API over Ktor: every request URL is built from the normalized
 * server base plus the stored username and password, and replies are mapped into the response data
 * classes through the JsonObject opt* helpers. Small replies are fetched whole by requestObject or
 * requestArray, while the stream* methods hand each list item to a callback as streamArray scans
 * the body, so a large catalog is never held in memory at once. The build*Url methods only format
 * playback and XMLTV addresses and do no network work. Non-200 statuses throw, while unparseable
 * bodies mostly become null, empty lists or blank fields.
 */
package com.belmetix.iptv.unified

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.encodeURLParameter
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okio.buffer

class XtreamClient(
    private val server: String,
    private val username: String,
    private val password: String,
    private val httpClient: HttpClient = HttpClientProvider.create()
) {
    private val cleanServer = server.trim().removeSuffix("/").removeSuffix("/player_api.php")
    /**
     * Only parseToJsonElement uses this instance; isLenient lets it accept looser text such as
     * unquoted strings.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
    }

    /**
     * Calls player_api.php with no action; either block may be absent and then stays null in the
     * result, while missing fields inside a block fall back to "" or 0.
     */
    suspend fun authenticate(): XtreamAuthResponse {
        // A non-200 status throws inside requestObject; a body that is not a JSON object comes
        // back null and is turned into this exception.
        val response = requestObject(null) ?: throw Exception("Invalid credentials or server response")
        
        // A user_info or server_info key holding anything other than an object, JSON null
        // included, makes jsonObject throw rather than count as absent.
        val userData = response["user_info"]?.jsonObject
        val serverData = response["server_info"]?.jsonObject
        
        return XtreamAuthResponse(
            user_info = userData?.let { user ->
                XtreamUserInfo(
                    username = user.optString("username"),
                    password = user.optString("password"),
                    message = user.optString("message"),
                    auth = user.optInt("auth"),
                    status = user.optString("status"),
                    exp_date = user.optString("exp_date"),
                    is_trial = user.optString("is_trial"),
                    active_cons = user.optString("active_cons"),
                    created_at = user.optString("created_at"),
                    max_connections = user.optString("max_connections"),
                    allowed_output_formats = user["allowed_output_formats"]?.jsonArray?.map { element ->
                        element.jsonPrimitive.contentOrNull.orEmpty()
                    } ?: emptyList()
                )
            },
            server_info = serverData?.let { server_info ->
                XtreamServerInfo(
                    url = server_info.optString("url"),
                    port = server_info.optString("port"),
                    https_port = server_info.optString("https_port"),
                    server_protocol = server_info.optString("server_protocol"),
                    rtmp_port = server_info.optString("rtmp_port"),
                    timezone = server_info.optString("timezone"),
                    timestamp_now = server_info.optLong("timestamp_now"),
                    time_now = server_info.optString("time_now")
                )
            }
        )
    }

    /**
     * A body that is not a JSON array yields an empty list through requestArray, but an element
     * that is not an object makes jsonObject throw; a numeric category_id such as 5 is kept as the
     * text "5" by optString.
     */
    suspend fun getLiveCategories(): List<XtreamCategoryResponse> {
        return requestArray("get_live_categories").map { element ->
            val obj = element.jsonObject
            XtreamCategoryResponse(
                category_id = obj.optString("category_id"),
                category_name = obj.optString("category_name"),
                parent_id = obj.optInt("parent_id")
            )
        }
    }

    /**
     * The nullable opt* helpers keep a missing or null field as null instead of 0 or "", so
     * callers can tell absent data apart.
     */
    suspend fun getLiveStreams(categoryId: String? = null): List<XtreamLiveStreamResponse> {
        // The filter is sent only when categoryId is non-null; an empty string is still sent as an
        // empty category_id value.
        val params = if (categoryId != null) mapOf("category_id" to categoryId) else emptyMap()
        return requestArray("get_live_streams", params).map { element ->
            val obj = element.jsonObject
            XtreamLiveStreamResponse(
                num = obj.optIntOrNull("num"),
                name = obj.optStringOrNull("name"),
                stream_type = obj.optStringOrNull("stream_type"),
                stream_id = obj.optIntOrNull("stream_id"),
                stream_icon = obj.optStringOrNull("stream_icon"),
                epg_channel_id = obj.optStringOrNull("epg_channel_id"),
                added = obj.optStringOrNull("added"),
                category_id = obj.optStringOrNull("category_id"),
                custom_sid = obj.optStringOrNull("custom_sid"),
                tv_archive = obj.optIntOrNull("tv_archive"),
                direct_source = obj.optStringOrNull("direct_source"),
                tv_archive_duration = obj.optIntOrNull("tv_archive_duration")
            )
        }
    }

    /**
     * Same mapping and failure rules as getLiveCategories; only the action differs.
     */
    suspend fun getVodCategories(): List<XtreamCategoryResponse> {
        return requestArray("get_vod_categories").map { element ->
            val obj = element.jsonObject
            XtreamCategoryResponse(
                category_id = obj.optString("category_id"),
                category_name = obj.optString("category_name"),
                parent_id = obj.optInt("parent_id")
            )
        }
    }

    /**
     * Same mapping and failure rules as getLiveCategories; only the action differs.
     */
    suspend fun getSeriesCategories(): List<XtreamCategoryResponse> {
        return requestArray("get_series_categories").map { element ->
            val obj = element.jsonObject
            XtreamCategoryResponse(
                category_id = obj.optString("category_id"),
                category_name = obj.optString("category_name"),
                parent_id = obj.optInt("parent_id")
            )
        }
    }

    suspend fun getVodStreams(categoryId: String? = null): List<XtreamVodStreamResponse> {
        val params = if (categoryId != null) mapOf("category_id" to categoryId) else emptyMap()
        return requestArray("get_vod_streams", params).map { element ->
            val obj = element.jsonObject
            XtreamVodStreamResponse(
                num = obj.optIntOrNull("num"),
                name = obj.optStringOrNull("name"),
                stream_type = obj.optStringOrNull("stream_type"),
                stream_id = obj.optIntOrNull("stream_id"),
                stream_icon = obj.optStringOrNull("stream_icon"),
                rating = obj.optStringOrNull("rating"),
                plot = obj.optStringOrNull("plot"),
                added = obj.optStringOrNull("added"),
                last_modified = obj.optStringOrNull("last_modified"),
                year = obj.optStringOrNull("year"),
                category_id = obj.optStringOrNull("category_id"),
                container_extension = obj.optStringOrNull("container_extension"),
                direct_source = obj.optStringOrNull("direct_source")
            )
        }
    }

    suspend fun getSeries(categoryId: String? = null): List<XtreamSeriesStreamResponse> {
        val params = if (categoryId != null) mapOf("category_id" to categoryId) else emptyMap()
        return requestArray("get_series", params).map { element ->
            val obj = element.jsonObject
            XtreamSeriesStreamResponse(
                num = obj.optIntOrNull("num"),
                name = obj.optStringOrNull("name"),
                series_id = obj.optIntOrNull("series_id"),
                cover = obj.optStringOrNull("cover"),
                plot = obj.optStringOrNull("plot"),
                rating = obj.optStringOrNull("rating"),
                last_modified = obj.optStringOrNull("last_modified"),
                year = obj.optStringOrNull("year"),
                category_id = obj.optStringOrNull("category_id")
            )
        }
    }

    /**
     * A failed parse, a missing info key or an info that is not an object all give a response
     * whose four fields are "" rather than an error; only a non-200 status throws.
     */
    suspend fun getVodInfo(streamId: String): XtreamVodInfoResponse {
        val response = requestObject("get_vod_info", mapOf("vod_id" to streamId))
        val info = response?.get("info") as? JsonObject
        return XtreamVodInfoResponse(
            plot = info?.optString("plot").orEmpty(),
            description = info?.optString("description").orEmpty(),
            movieImage = info?.optString("movie_image").orEmpty(),
            rating = info?.optString("rating").orEmpty()
        )
    }

    /**
     * Builds a season-number-to-episodes map from whichever of two episode layouts the server
     * sends; series-level fields use the same blank fallbacks as getVodInfo.
     */
    suspend fun getSeriesInfo(seriesId: String): XtreamSeriesInfoResponse {
        val response = requestObject("get_series_info", mapOf("series_id" to seriesId))
        val info = response?.get("info") as? JsonObject
        val episodesData = response?.get("episodes")
        val episodesMap = mutableMapOf<Int, List<XtreamSeriesEpisodeResponse>>()

        // Elements that are not objects are dropped; for plot, rating and container_extension a
        // non-blank value in the episode's info object wins over the top-level field, and title
        // falls back to name, so title "" with name "Pilot" gives "Pilot"; when both are blank the
        // field is "".
        fun parseEpisodeArray(array: JsonArray): List<XtreamSeriesEpisodeResponse> {
            return array.mapNotNull { epElem ->
                val epObj = epElem as? JsonObject ?: return@mapNotNull null
                val epInfo = epObj["info"] as? JsonObject
                XtreamSeriesEpisodeResponse(
                    id = epObj.optString("id"),
                    episode_num = epObj.optInt("episode_num"),
                    title = epObj.optString("title").takeIf { it.isNotBlank() } ?: epObj.optString("name"),
                    plot = (epInfo?.optString("plot").orEmpty()).takeIf { it.isNotBlank() } ?: epObj.optString("plot"),
                    rating = (epInfo?.optString("rating").orEmpty()).takeIf { it.isNotBlank() } ?: epObj.optString("rating"),
                    container_extension = (epInfo?.optString("container_extension").orEmpty()).takeIf { it.isNotBlank() }
                        ?: epObj.optString("container_extension")
                )
            }
        }

        when (episodesData) {
            is JsonObject -> {
                for ((key, value) in episodesData.entries) {
                    // Keys are parsed as doubles then truncated, so "1" and "2.0" give seasons 1
                    // and 2 while a key like "S1" is skipped; two keys that map to one season
                    // leave the entry met later.
                    val seasonNum = key.toDoubleOrNull()?.toInt() ?: continue
                    // A season whose value is not an array is skipped rather than stored as an
                    // empty list.
                    val arr = value as? JsonArray ?: continue
                    episodesMap[seasonNum] = parseEpisodeArray(arr)
                }
            }
            is JsonArray -> {
                // In the array layout the position decides the season: index 0 is season 1, and a
                // non-array entry still uses up its index, so [[a], null, [b]] yields seasons 1
                // and 3.
                episodesData.forEachIndexed { index, value ->
                    val arr = value as? JsonArray ?: return@forEachIndexed
                    episodesMap[index + 1] = parseEpisodeArray(arr)
                }
            }
            else -> {}
        }

        return XtreamSeriesInfoResponse(
            plot = info?.optString("plot").orEmpty(),
            cover = info?.optString("cover").orEmpty(),
            rating = info?.optString("rating").orEmpty(),
            episodes = episodesMap
        )
    }

    suspend fun getShortEpg(streamId: String, limit: Int = 2): XtreamShortEpgResponse {
        // The limit is sent as text; a body that is not a JSON object returns the no-argument
        // XtreamShortEpgResponse.
        val response = requestObject("get_short_epg", mapOf("stream_id" to streamId, "limit" to limit.toString())) ?: return XtreamShortEpgResponse()
        // A missing epg_listings key also returns the no-argument response, but a value that is
        // not an array makes jsonArray throw.
        val listings = response["epg_listings"]?.jsonArray ?: return XtreamShortEpgResponse()
        val epg = listings.map { element ->
            val obj = element.jsonObject
            XtreamEpgListing(
                title = obj.optString("title"),
                start = obj.optString("start"),
                end = obj.optString("end"),
                start_timestamp = obj.optLong("start_timestamp"),
                stop_timestamp = obj.optLong("stop_timestamp")
            )
        }
        return XtreamShortEpgResponse(epg)
    }

    /**
     * Same field mapping as getLiveStreams, but each item reaches onItem in body order while the
     * response is still being read; an item that fails to parse is skipped, and whatever onItem
     * throws ends the stream and propagates.
     */
    suspend fun streamLiveStreams(categoryId: String? = null, onItem: suspend (XtreamLiveStreamResponse) -> Unit) {
        val params = if (categoryId != null) mapOf("category_id" to categoryId) else emptyMap()
        streamArray("get_live_streams", params) { obj ->
            onItem(
                XtreamLiveStreamResponse(
                    num = obj.optIntOrNull("num"),
                    name = obj.optStringOrNull("name"),
                    stream_type = obj.optStringOrNull("stream_type"),
                    stream_id = obj.optIntOrNull("stream_id"),
                    stream_icon = obj.optStringOrNull("stream_icon"),
                    epg_channel_id = obj.optStringOrNull("epg_channel_id"),
                    added = obj.optStringOrNull("added"),
                    category_id = obj.optStringOrNull("category_id"),
                    custom_sid = obj.optStringOrNull("custom_sid"),
                    tv_archive = obj.optIntOrNull("tv_archive"),
                    direct_source = obj.optStringOrNull("direct_source"),
                    tv_archive_duration = obj.optIntOrNull("tv_archive_duration")
                )
            )
        }
    }

    /**
     * Streaming counterpart of getVodStreams; items and errors flow as in streamLiveStreams.
     */
    suspend fun streamVodStreams(categoryId: String? = null, onItem: suspend (XtreamVodStreamResponse) -> Unit) {
        val params = if (categoryId != null) mapOf("category_id" to categoryId) else emptyMap()
        streamArray("get_vod_streams", params) { obj ->
            onItem(
                XtreamVodStreamResponse(
                    num = obj.optIntOrNull("num"),
                    name = obj.optStringOrNull("name"),
                    stream_type = obj.optStringOrNull("stream_type"),
                    stream_id = obj.optIntOrNull("stream_id"),
                    stream_icon = obj.optStringOrNull("stream_icon"),
                    rating = obj.optStringOrNull("rating"),
                    plot = obj.optStringOrNull("plot"),
                    added = obj.optStringOrNull("added"),
                    last_modified = obj.optStringOrNull("last_modified"),
                    year = obj.optStringOrNull("year"),
                    category_id = obj.optStringOrNull("category_id"),
                    container_extension = obj.optStringOrNull("container_extension"),
                    direct_source = obj.optStringOrNull("direct_source")
                )
            )
        }
    }

    /**
     * Streaming counterpart of getSeries; items and errors flow as in streamLiveStreams.
     */
    suspend fun streamSeries(categoryId: String? = null, onItem: suspend (XtreamSeriesStreamResponse) -> Unit) {
        val params = if (categoryId != null) mapOf("category_id" to categoryId) else emptyMap()
        streamArray("get_series", params) { obj ->
            onItem(
                XtreamSeriesStreamResponse(
                    num = obj.optIntOrNull("num"),
                    name = obj.optStringOrNull("name"),
                    series_id = obj.optIntOrNull("series_id"),
                    cover = obj.optStringOrNull("cover"),
                    plot = obj.optStringOrNull("plot"),
                    rating = obj.optStringOrNull("rating"),
                    last_modified = obj.optStringOrNull("last_modified"),
                    year = obj.optStringOrNull("year"),
                    category_id = obj.optStringOrNull("category_id")
                )
            )
        }
    }

    // Reads the response body incrementally and hands each item object to onObject without loading the whole body.
    private suspend fun streamArray(action: String?, params: Map<String, String> = emptyMap(), onObject: suspend (JsonObject) -> Unit) {
        // Built by hand as an HttpStatement so the body can be consumed inside execute as a
        // channel instead of being read whole as in requestObject.
        val url = buildUrl(action, params)
        val builder = HttpRequestBuilder()
        builder.url(url)
        builder.method = HttpMethod.Get
        val statement = HttpStatement(builder, httpClient)
        
        // The response is open only for this block, so the whole scan, onObject calls included,
        // happens inside it and slow callbacks keep the connection open.
        statement.execute { response ->
            if (response.status != HttpStatusCode.OK) {
                throw Exception("Xtream API error: ${response.status.value}")
            }
            val channel = response.bodyAsChannel()
            // buffer() gives the BufferedSource whose exhausted() and readUtf8CodePoint() drive
            // the loop below.
            val source = ChannelSource(channel).buffer()
            
            // buffer holds the text of the item currently open; depth counts only braces outside
            // strings, so square brackets never shift it; escaped marks that the previous
            // character was an unescaped backslash.
            val buffer = StringBuilder()
            var depth = 0
            var inString = false
            var escaped = false
            var arrayStarted = false
            var objectStarted = false

            // Runs until the body ends; a partial item still in the buffer at that point is
            // dropped.
            while (!source.exhausted()) {
                // One UTF-8 code point per step, so accented and non-Latin names keep their letters.
                // The structure checks below only look at ASCII characters, which a code point
                // above U+FFFF can never be taken for.
                val codePoint = source.readUtf8CodePoint()
                // c is used only for the structure tests; the buffer gets the real code point
                // through appendCodePoint, so characters above U+FFFF are kept intact.
                val c = if (codePoint < 0x10000) codePoint.toChar() else '\uFFFD'
                
                // A body starting with '{' holds its items one level deeper than a plain array
                if (!arrayStarted && !c.isWhitespace()) {
                    // Decided once, on the first non-whitespace character; a body such as null
                    // contains no braces and delivers nothing.
                    if (c == '{') objectStarted = true
                    arrayStarted = true
                }

                // The backslash is kept when inside any brace, and continue skips the reset at the
                // bottom so escaped is still true for the next character; an escaped quote
                // therefore does not toggle inString, and in a double backslash the second one
                // counts as a plain character.
                if (c == '\\' && !escaped) {
                    if (depth > 0) buffer.append(c)
                    escaped = true
                    continue
                }
                if (c == '"' && !escaped) {
                    inString = !inString
                }
                
                // Items sit at depth 1 in [{...},{...}] and at depth 2 in {"k":[{...}]}; any
                // object one brace inside the outer object, even a direct value rather than an
                // array element, is treated as an item.
                val targetDepth = if (objectStarted) 2 else 1

                // Incrementing before the append puts an item's opening brace into the buffer,
                // since depth reaches targetDepth on that same character.
                if (!inString) {
                    if (c == '{') depth++
                }
                
                if (depth >= targetDepth) {
                    buffer.appendCodePoint(codePoint)
                }
                
                // The emit check runs with depth still at the closing object's level and depth--
                // comes after, so for [{"a":{"b":1}}] the inner brace only lowers depth and the
                // outer one hands {"a":{"b":1}} to onObject.
                if (!inString && c == '}') {
                    if (objectStarted) {
                        if (depth == 2) {
                            val text = buffer.toString()
                            // The start and end check drops buffers that do not hold one whole
                            // object; the buffer is cleared either way so the next item starts
                            // fresh.
                            if (text.startsWith("{") && text.endsWith("}")) {
                                // A malformed item is skipped without stopping the stream, so
                                // onObject sees only items that parsed as objects; what onObject
                                // throws ends the stream.
                                val obj = try {
                                    json.parseToJsonElement(text).jsonObject
                                } catch (e: Exception) { null }
                                if (obj != null) onObject(obj)
                            }
                            buffer.setLength(0)
                        }
                    } else {
                        // Plain-array case, same flow one brace level shallower.
                        if (depth == 1) {
                            val text = buffer.toString()
                            if (text.startsWith("{") && text.endsWith("}")) {
                                val obj = try {
                                    json.parseToJsonElement(text).jsonObject
                                } catch (e: Exception) { null }
                                if (obj != null) onObject(obj)
                            }
                            buffer.setLength(0)
                        }
                    }
                    depth--
                }
                
                // Reached only by characters that did not start an escape, so an escape covers
                // exactly one character.
                escaped = false
            }
        }
    }

    fun buildStreamUrl(streamId: String, type: String = "live", container: String = "m3u8"): String {
        return "$cleanServer/$type/$username/$password/$streamId.$container"
    }

    fun buildVodStreamUrl(streamId: String, containerExtension: String): String {
        // A blank or whitespace-only extension falls back to mp4, so "" gives
        // ".../movie/u/p/42.mp4"; surrounding spaces are trimmed.
        val ext = containerExtension.trim().ifBlank { "mp4" }
        return buildStreamUrl(streamId, "movie", ext)
    }

    fun buildSeriesEpisodeStreamUrl(episodeId: String, containerExtension: String): String {
        // Same fallback as buildVodStreamUrl, under the series path with the episode id.
        val ext = containerExtension.trim().ifBlank { "mp4" }
        return buildStreamUrl(episodeId, "series", ext)
    }

    fun buildXmltvUrl(): String {
        return buildUrl(null, baseEndpoint = "xmltv.php")
    }

    /**
     * Action get_live_streams with category_id 5 gives
     * ".../player_api.php?username=u&password=p&action=get_live_streams&category_id=5"; the action
     * and parameter keys are appended as given, and only credentials and values are encoded.
     */
    private fun buildUrl(action: String?, params: Map<String, String> = emptyMap(), baseEndpoint: String = "player_api.php"): String {
        // Parameters are appended in map order, each value URL-encoded.
        val sb = StringBuilder("$cleanServer/$baseEndpoint?username=${username.encodeURLParameter()}&password=${password.encodeURLParameter()}")
        // A null or blank action adds no action parameter at all.
        if (!action.isNullOrBlank()) {
            sb.append("&action=$action")
        }
        for ((key, value) in params) {
            sb.append("&$key=${value.encodeURLParameter()}")
        }
        return sb.toString()
    }

    private suspend fun requestObject(action: String?, params: Map<String, String> = emptyMap()): JsonObject? {
        val url = buildUrl(action, params)
        val response = httpClient.get(url)
        if (response.status != HttpStatusCode.OK) {
            throw Exception("Xtream API error: ${response.status.value}")
        }
        // The whole body is read as one String, so the full reply is held in memory at once.
        val text = response.body<String>()
        // Invalid JSON or a reply that is not an object gives null instead of throwing; callers
        // decide whether that is an error, as authenticate does.
        return runCatching { json.parseToJsonElement(text).jsonObject }.getOrNull()
    }

    private suspend fun requestArray(action: String, params: Map<String, String> = emptyMap()): JsonArray {
        val url = buildUrl(action, params)
        val response = httpClient.get(url)
        if (response.status != HttpStatusCode.OK) {
            throw Exception("Xtream API error: ${response.status.value}")
        }
        val text = response.body<String>()
        // Invalid JSON or a reply that is not an array, such as an error object, yields an empty
        // JsonArray, so the list methods return an empty list.
        return runCatching { json.parseToJsonElement(text).jsonArray }.getOrDefault(JsonArray(emptyList()))
    }
}
