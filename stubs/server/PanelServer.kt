/*
 * Stand-in for an Xtream Codes panel (the user's IPTV server) and for the installer manifest host,
 * for tests and local runs only. It listens on 127.0.0.1 and serves the small catalogue in
 * stubs/server/data/panel.json: player_api.php (auth, categories, streams, vod/series info, each
 * list filtered by category_id), xmltv.php built from its own channels around the current time
 * (gzip when the request accepts it), /live|movie|series/U/P/ID.ext streams of a few bytes,
 * an M3U playlist of its live channels at get.php, and the installer manifest and build files of
 * stubs/server/data/installer/. Every panel path checks the username and password.
 */
package com.belmetix.iptv.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.zip.GZIPOutputStream
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

class PanelServer private constructor(private val server: HttpServer, private val data: JsonObject) {
    val baseUrl: String = "http://127.0.0.1:${server.address.port}"
    val username: String = data.str("username")
    val password: String = data.str("password")
    val m3uUrl: String = "$baseUrl/get.php?username=$username&password=$password&type=m3u_plus&output=ts"
    val manifestUrl: String = "$baseUrl/installer/manifest.json"

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        try {
            val path = exchange.requestURI.rawPath
            val query = parseQuery(exchange.requestURI.rawQuery)
            val streamPath = Regex("^/(live|movie|series)/([^/]+)/([^/]+)/([^/.]+)\\.(\\w+)$").find(path)
            when {
                path == "/player_api.php" -> playerApi(exchange, query)
                path == "/xmltv.php" -> xmltv(exchange, query)
                path == "/get.php" -> playlist(exchange, query)
                path == "/installer/manifest.json" -> manifest(exchange)
                path.startsWith("/installer/") -> buildFile(exchange, path.removePrefix("/installer/"))
                streamPath != null -> stream(exchange, streamPath.destructured.toList())
                else -> send(exchange, 404, "Not found", "text/plain")
            }
        } catch (e: Exception) {
            send(exchange, 500, e.toString(), "text/plain")
        } finally {
            exchange.close()
        }
    }

    private fun authorised(user: String?, pass: String?) = user == username && pass == password

    private fun playerApi(exchange: HttpExchange, q: Map<String, String>) {
        if (!authorised(q["username"], q["password"])) {
            // A panel answers bad credentials with HTTP 200 and auth 0.
            return sendJson(exchange, buildJsonObject { put("user_info", buildJsonObject { put("auth", 0) }) })
        }
        val category = q["category_id"]
        val body: JsonElement = when (q["action"]) {
            null, "" -> authBody(exchange)
            "get_live_categories" -> data.getValue("live_categories")
            "get_vod_categories" -> data.getValue("vod_categories")
            "get_series_categories" -> data.getValue("series_categories")
            "get_live_streams" -> byCategory("live_streams", category)
            "get_vod_streams" -> byCategory("vod_streams", category)
            "get_series" -> byCategory("series", category)
            // An unknown id gives an empty array, as panels do.
            "get_vod_info" -> data.getValue("vod_info").jsonObject[q["vod_id"].orEmpty()] ?: JsonArray(emptyList())
            "get_series_info" -> data.getValue("series_info").jsonObject[q["series_id"].orEmpty()] ?: JsonArray(emptyList())
            else -> JsonArray(emptyList())
        }
        sendJson(exchange, body)
    }

    private fun authBody(exchange: HttpExchange): JsonObject {
        val now = Instant.now()
        val user = data.getValue("user_info").jsonObject
        return buildJsonObject {
            put("user_info", JsonObject(mapOf(
                "username" to JsonPrimitive(username),
                "password" to JsonPrimitive(password),
                "message" to JsonPrimitive(""),
                "auth" to JsonPrimitive(1),
            ) + user))
            put("server_info", buildJsonObject {
                put("url", "127.0.0.1")
                put("port", exchange.localAddress.port.toString())
                put("https_port", "")
                put("server_protocol", "http")
                put("rtmp_port", "")
                put("timezone", "UTC")
                put("timestamp_now", now.epochSecond)
                put("time_now", DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC).format(now))
            })
        }
    }

    private fun byCategory(key: String, categoryId: String?): JsonArray {
        val all = data.getValue(key).jsonArray
        if (categoryId.isNullOrEmpty()) return all
        return JsonArray(all.filter { it.jsonObject.str("category_id") == categoryId })
    }

    private fun channels(): List<JsonObject> = data.getValue("live_streams").jsonArray.map { it.jsonObject }

    private fun xmltv(exchange: HttpExchange, q: Map<String, String>) {
        if (!authorised(q["username"], q["password"])) return send(exchange, 401, "Unauthorized", "text/plain")
        val format = DateTimeFormatter.ofPattern("yyyyMMddHHmmss Z").withZone(ZoneOffset.UTC)
        val hour = DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneOffset.UTC)
        val firstStart = Instant.now().truncatedTo(ChronoUnit.HOURS).minus(2, ChronoUnit.HOURS)
        val guide = channels().filter { it.str("epg_channel_id").isNotEmpty() }
        val xml = StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv generator-info-name=\"panel stand-in\">\n")
        guide.forEach { ch ->
            xml.append("  <channel id=\"${esc(ch.str("epg_channel_id"))}\"><display-name>${esc(ch.str("name"))}</display-name></channel>\n")
        }
        guide.forEach { ch ->
            // Eight programmes of one hour, from two hours ago to six hours ahead.
            for (i in 0 until 8) {
                val start = firstStart.plus(i.toLong(), ChronoUnit.HOURS)
                val stop = start.plus(1, ChronoUnit.HOURS)
                xml.append("  <programme start=\"${format.format(start)}\" stop=\"${format.format(stop)}\" channel=\"${esc(ch.str("epg_channel_id"))}\">")
                    .append("<title>${esc(ch.str("name"))} ${hour.format(start)}</title>")
                    .append("<desc>Programme ${i + 1} of ${esc(ch.str("name"))}</desc></programme>\n")
            }
        }
        xml.append("</tv>\n")
        val bytes = xml.toString().toByteArray(Charsets.UTF_8)
        val gzip = exchange.requestHeaders.getFirst("Accept-Encoding")?.contains("gzip", ignoreCase = true) == true
        if (gzip) {
            val out = ByteArrayOutputStream()
            GZIPOutputStream(out).use { it.write(bytes) }
            exchange.responseHeaders.add("Content-Encoding", "gzip")
            send(exchange, 200, out.toByteArray(), "application/xml; charset=utf-8")
        } else {
            send(exchange, 200, bytes, "application/xml; charset=utf-8")
        }
    }

    private fun playlist(exchange: HttpExchange, q: Map<String, String>) {
        if (!authorised(q["username"], q["password"])) return send(exchange, 401, "Unauthorized", "text/plain")
        val groups = data.getValue("live_categories").jsonArray.associate { it.jsonObject.str("category_id") to it.jsonObject.str("category_name") }
        val text = StringBuilder("#EXTM3U\n")
        channels().forEach { ch ->
            val epgId = ch.str("epg_channel_id")
            // tvg-id is left out when the channel has no guide id.
            val tvgId = if (epgId.isNotEmpty()) "tvg-id=\"$epgId\" " else ""
            text.append("#EXTINF:-1 ${tvgId}tvg-name=\"${ch.str("name")}\" tvg-logo=\"${ch.str("stream_icon")}\" group-title=\"${groups[ch.str("category_id")].orEmpty()}\",${ch.str("name")}\n")
            text.append("$baseUrl/live/$username/$password/${ch.str("stream_id")}.ts\n")
        }
        send(exchange, 200, text.toString(), "audio/x-mpegurl")
    }

    private fun stream(exchange: HttpExchange, parts: List<String>) {
        val (type, user, pass, id, ext) = parts
        if (!authorised(user, pass)) return send(exchange, 401, "Unauthorized", "text/plain")
        val known = when (type) {
            "live" -> channels().any { it.str("stream_id") == id }
            "movie" -> data.getValue("vod_streams").jsonArray.any { it.jsonObject.str("stream_id") == id }
            else -> data.getValue("series_info").jsonObject.values.any { info ->
                info.jsonObject.getValue("episodes").jsonObject.values.any { season -> season.jsonArray.any { it.jsonObject.str("id") == id } }
            }
        }
        if (!known) return send(exchange, 404, "No such stream", "text/plain")
        if (ext == "m3u8") {
            val hls = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:10.0,\n$id.ts\n#EXT-X-ENDLIST\n"
            return send(exchange, 200, hls, "application/vnd.apple.mpegurl")
        }
        // A few kilobytes that depend on the stream id, enough for downloads to count progress.
        val bytes = ByteArray(16 * 1024) { i -> (i * 31 + id.hashCode()).toByte() }
        // Unlike a real panel's stream, these bytes are not playable video.
        send(exchange, 200, bytes, if (ext == "ts") "video/mp2t" else "video/$ext")
    }

    private fun manifest(exchange: HttpExchange) {
        val text = File(DATA_DIR, "installer/manifest.json").readText().replace("{base}", baseUrl)
        send(exchange, 200, text, "application/json")
    }

    private fun buildFile(exchange: HttpExchange, name: String) {
        val file = File(DATA_DIR, "installer/$name")
        if (name.contains("/") || !name.endsWith(".apk") || !file.isFile) return send(exchange, 404, "Not found", "text/plain")
        send(exchange, 200, file.readBytes(), "application/vnd.android.package-archive")
    }

    private fun sendJson(exchange: HttpExchange, body: JsonElement): Unit = send(exchange, 200, body.toString(), "application/json; charset=utf-8")

    private fun send(exchange: HttpExchange, status: Int, body: String, type: String): Unit =
        send(exchange, status, body.toByteArray(Charsets.UTF_8), type)

    private fun send(exchange: HttpExchange, status: Int, body: ByteArray, type: String) {
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) exchange.responseBody.use { it.write(body) }
    }

    companion object {
        const val DATA_DIR = "stubs/server/data"

        fun start(port: Int = 0): PanelServer {
            val data = kotlinx.serialization.json.Json.parseToJsonElement(File(DATA_DIR, "panel.json").readText()).jsonObject
            val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            val panel = PanelServer(server, data)
            server.createContext("/") { panel.handle(it) }
            server.executor = java.util.concurrent.Executors.newCachedThreadPool { r -> Thread(r, "panel-stand-in").apply { isDaemon = true } }
            server.start()
            return panel
        }

        /** Runs the stand-in on its own: `PanelServer <port>` (default 8080), until the process ends. */
        @JvmStatic
        fun main(args: Array<String>) {
            val panel = start(args.firstOrNull()?.toInt() ?: 8080)
            println("Panel stand-in at ${panel.baseUrl} (user ${panel.username}, password ${panel.password}); M3U ${panel.m3uUrl}; manifest ${panel.manifestUrl}")
        }
    }
}

private fun parseQuery(raw: String?): Map<String, String> =
    raw.orEmpty().split("&").filter { it.isNotEmpty() }.associate { pair ->
        URLDecoder.decode(pair.substringBefore("="), "UTF-8") to URLDecoder.decode(pair.substringAfter("=", ""), "UTF-8")
    }

private fun JsonObject.str(key: String): String = (this[key] as? JsonPrimitive)?.contentOrNull.orEmpty()

private fun esc(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
