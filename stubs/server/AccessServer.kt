/*
 * Stand-in for the app-access (device-activation licence) server, for tests and local runs only.
 * It listens on 127.0.0.1 under /api: device-code/create issues a fresh code and expiry for the
 * deviceId sent; device-code/check and me always refuse, with a message. It never activates a
 * device and never grants access.
 */
package com.belmetix.iptv.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

class AccessServer private constructor(private val server: HttpServer) {
    val baseUrl: String = "http://127.0.0.1:${server.address.port}/api"

    /** Issued codes: code to the device id and expiry it was issued for. */
    private val codes = ConcurrentHashMap<String, Pair<String, Instant>>()

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        try {
            val body = runCatching {
                Json.parseToJsonElement(exchange.requestBody.readBytes().toString(Charsets.UTF_8)).jsonObject
            }.getOrNull()
            when (exchange.requestMethod to exchange.requestURI.path) {
                "POST" to "/api/app-access/device-code/create" -> create(exchange, body)
                "POST" to "/api/app-access/device-code/check" -> check(exchange, body)
                "GET" to "/api/app-access/me" -> send(exchange, 401, "Access refused: this server grants no licences.")
                else -> send(exchange, 404, "Not found.")
            }
        } finally {
            exchange.close()
        }
    }

    private fun create(exchange: HttpExchange, body: JsonObject?) {
        val deviceId = body.str("deviceId")
        if (deviceId.isBlank()) return send(exchange, 400, "deviceId is required.")
        val code = (1..6).map { CODE_CHARS.random() }.joinToString("")
        val expiresAt = Instant.now().plus(10, ChronoUnit.MINUTES).truncatedTo(ChronoUnit.SECONDS)
        codes[code] = deviceId to expiresAt
        send(exchange, 200, buildJsonObject {
            put("code", code)
            put("expiresAt", expiresAt.toString())
        })
    }

    private fun check(exchange: HttpExchange, body: JsonObject?) {
        val issued = codes[body.str("code")]
        val message = when {
            issued == null || issued.first != body.str("deviceId") -> "Unknown activation code for this device."
            issued.second.isBefore(Instant.now()) -> "Activation code expired. Request a new code."
            else -> "Activation refused: this device is not licensed."
        }
        send(exchange, 403, buildJsonObject {
            put("activated", false)
            put("message", message)
        })
    }

    private fun send(exchange: HttpExchange, status: Int, message: String): Unit =
        send(exchange, status, buildJsonObject { put("message", message) })

    private fun send(exchange: HttpExchange, status: Int, json: JsonObject) {
        val bytes = json.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        private const val CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"

        fun start(port: Int = 0): AccessServer {
            val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            val access = AccessServer(server)
            server.createContext("/") { access.handle(it) }
            server.executor = java.util.concurrent.Executors.newCachedThreadPool { r -> Thread(r, "access-stand-in").apply { isDaemon = true } }
            server.start()
            return access
        }

        /** Runs the stand-in on its own: `AccessServer <port>` (default 8081), until the process ends. */
        @JvmStatic
        fun main(args: Array<String>) {
            val access = start(args.firstOrNull()?.toInt() ?: 8081)
            println("Access stand-in at ${access.baseUrl} (always refuses activation)")
        }
    }
}

private fun JsonObject?.str(key: String): String = (this?.get(key) as? JsonPrimitive)?.contentOrNull.orEmpty()
