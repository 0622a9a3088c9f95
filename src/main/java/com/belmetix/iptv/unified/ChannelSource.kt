/*
 * Adapts a suspending Ktor byte channel to okio's blocking Source. Each read runs in runBlocking
 * on the caller's thread and copies bytes through a temporary array into the sink.
 */
package com.belmetix.iptv.unified

import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.availableForRead
import io.ktor.utils.io.readAvailable
import kotlinx.coroutines.runBlocking
import okio.Buffer
import okio.Source
import okio.Timeout

// Bridges a Ktor ByteReadChannel into an okio Source, reading at most 8 KiB per call.
class ChannelSource(private val channel: ByteReadChannel) : Source {
    override fun read(sink: Buffer, byteCount: Long): Long {
        // End of stream is reported only once the channel is both closed and drained, so bytes
        // still buffered after close are delivered.
        if (channel.isClosedForRead && channel.availableForRead == 0) {
            return -1L
        }

        return runBlocking {
            // A request for 65536 bytes reads at most 8192, and readAvailable may return fewer.
            val capped = minOf(byteCount, 8192L).toInt()
            val bytes = ByteArray(capped)
            val read = channel.readAvailable(bytes)
            // Ktor signals a channel that ended during the wait with -1, which is passed through
            // as okio's end-of-stream.
            if (read == -1) {
                -1L
            } else {
                sink.write(bytes, 0, read)
                read.toLong()
            }
        }
    }

    /**
     * Reads never time out on okio's side.
     */
    override fun timeout(): Timeout = Timeout.NONE

    /**
     * The underlying channel is left open.
     */
    override fun close() {}
}
