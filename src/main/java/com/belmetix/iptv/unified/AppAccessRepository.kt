/*
 * Runs a device-code activation flow against an HTTP access API: createDeviceCode asks for a code
 * for a device, checkDeviceCode asks whether that code has been activated, and fetchAccessStatus
 * reads access details using a bearer token. Each call posts or gets JSON, reads the whole body as
 * text and parses it into a JSON object, with a blank or unparseable body becoming null. Failures
 * are handled differently: createDeviceCode and fetchAccessStatus throw IllegalStateException,
 * while checkDeviceCode reports a non-success status as an inactive result.
 */
package com.belmetix.iptv.unified

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

class AppAccessRepository(private val client: HttpClient = HttpClientProvider.create()) {

    /**
     * Lenient parsing accepts loosely formatted JSON, such as unquoted strings.
     */
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }

    suspend fun createDeviceCode(deviceId: String): DeviceCodeResponse {
        val payload = buildJsonObject {
            put("deviceId", deviceId)
        }.toString()

        try {
            val response = client.post("$apiBaseUrl/app-access/device-code/create") {
                contentType(ContentType.Application.Json)
                setBody(payload)
            }
            // A blank body becomes null, so the later message lookups fall back to their default
            // text.
            val bodyText = response.body<String>().takeIf { it.isNotBlank() }
            val jsonObj = bodyText?.let { body ->
                runCatching { json.parseToJsonElement(body).jsonObject }.getOrNull()
            }
            // The body is parsed before the status check so that a server-supplied message can be
            // used; an HTTP 403 with no message gives "Failed to create device code (HTTP 403)."
            if (!response.status.isSuccess()) {
                val message = jsonObj?.optString("message")?.takeIf { it.isNotBlank() }
                    ?: "Failed to create device code (HTTP ${response.status.value})."
                throw IllegalStateException(message)
            }
            val code = jsonObj?.optString("code")?.trim().orEmpty()
            // A success status without a code still fails, and the raw body is put in the message;
            // a missing body shows as <empty>.
            if (code.isBlank()) {
                val detail = bodyText?.ifBlank { null } ?: "<empty>"
                throw IllegalStateException(
                    "Live server returned success but no activation code. Response body: $detail"
                )
            }
            return DeviceCodeResponse(code = code, expiresAt = jsonObj?.optStringOrNull("expiresAt"))
        } catch (error: Exception) {
            // IllegalStateExceptions thrown by the checks above pass through unchanged instead of
            // being wrapped again. Coroutine cancellation is also an IllegalStateException, so it
            // passes through too. Other errors, such as connection failures, are wrapped with the
            // original kept as the cause.
            if (error is IllegalStateException) throw error
            throw IllegalStateException("Network error while contacting access-portal.example: ${error.message ?: "Unknown"}", error)
        }
    }

    /**
     * There is no try/catch here, so transport exceptions reach the caller, while a non-success
     * status returns activated = false.
     */
    suspend fun checkDeviceCode(code: String, deviceId: String): DeviceCodeCheckResponse {
        val payload = buildJsonObject {
            put("code", code)
            put("deviceId", deviceId)
        }.toString()

        val response: HttpResponse = client.post("$apiBaseUrl/app-access/device-code/check") {
            contentType(ContentType.Application.Json)
            setBody(payload)
        }
        val bodyText = response.body<String>().takeIf { it.isNotBlank() }
        val jsonObj = bodyText?.let { body ->
            runCatching { json.parseToJsonElement(body).jsonObject }.getOrNull()
        }
        return if (!response.status.isSuccess()) {
            DeviceCodeCheckResponse(activated = false, message = jsonObj?.optStringOrNull("message"))
        } else {
            DeviceCodeCheckResponse(
                activated = jsonObj?.optBoolean("activated") == true,
                email = jsonObj?.optStringOrNull("email"),
                token = jsonObj?.optStringOrNull("token"),
                expiryDate = jsonObj?.optStringOrNull("expiryDate"),
                message = jsonObj?.optStringOrNull("message")
            )
        }
    }

    suspend fun fetchAccessStatus(token: String): AppAccessStatus {
        val response: HttpResponse = client.get("$apiBaseUrl/app-access/me") {
            header("Authorization", "Bearer $token")
            contentType(ContentType.Application.Json)
        }
        val bodyText = response.body<String>().takeIf { it.isNotBlank() }
        val jsonObj = bodyText?.let { body ->
            runCatching { json.parseToJsonElement(body).jsonObject }.getOrNull()
        }
        if (!response.status.isSuccess()) {
            val message = jsonObj?.optString("message")?.takeIf { it.isNotBlank() }
                ?: "Unable to refresh app access."
            throw IllegalStateException(message)
        }
        // The returned token is the argument that was passed in, not a value read from the body.
        return AppAccessStatus(
            email = jsonObj?.optString("email").orEmpty(),
            token = token,
            expiryDate = jsonObj?.optStringOrNull("expiryDate"),
            isActive = jsonObj?.optBoolean("isActive") == true
        )
    }

    companion object {
        private const val API_BASE_URL = "https://access-portal.example/api"

        /** The system property iptv.access.baseUrl, when set, points the access API elsewhere. */
        private val apiBaseUrl: String get() = System.getProperty("iptv.access.baseUrl") ?: API_BASE_URL
    }
}
