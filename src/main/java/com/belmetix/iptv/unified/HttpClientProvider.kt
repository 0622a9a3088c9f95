package com.belmetix.iptv.unified

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import java.util.concurrent.TimeUnit

/**
 * One OkHttp-backed client shared by every caller. Bodies are read as text or byte channels and
 * parsed by hand, so no plugins are installed. Whole catalogues, XMLTV guides and movie downloads
 * can take minutes, so only the connect step and a stalled read are bounded.
 */
object HttpClientProvider {
    /**
     * Built on the first create() call, then the same instance is returned each time. Closing it
     * would break every other caller.
     */
    private val client: HttpClient by lazy {
        HttpClient(OkHttp) {
            engine {
                config {
                    connectTimeout(30, TimeUnit.SECONDS)
                    // This bounds the wait for each read, not the whole body, so long downloads
                    // still finish.
                    readTimeout(2, TimeUnit.MINUTES)
                    writeTimeout(2, TimeUnit.MINUTES)
                }
            }
        }
    }

    fun create(): HttpClient = client
}
