/*
 * Runs a one-at-a-time download queue kept in the database's download rows, and publishes every
 * status change on a shared flow. A polling loop, launched when the manager is built, reads the
 * PENDING and DOWNLOADING rows every five seconds. When no job is running, it turns leftover
 * DOWNLOADING rows back into PENDING; otherwise it starts the first PENDING item. Each download
 * job streams the HTTP body to the item's local path and ends as COMPLETED, PAUSED or FAILED, then
 * clears activeJob. enqueue writes a row for the loop to find, and cancel stops the running job
 * when needed before deleting the row and file.
 */
package com.belmetix.iptv.unified

import com.belmetix.iptv.unified.db.TvDatabase
import com.belmetix.iptv.unified.db.toEntity
import com.belmetix.iptv.unified.db.toModel
import io.ktor.client.HttpClient
import io.ktor.client.request.prepareGet
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.contentLength
import io.ktor.utils.io.readAvailable
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okio.FileSystem
import okio.Path.Companion.toPath
import okio.buffer

/**
 * Manages the actual downloading of files to disk in the background.
 */
class DownloadManager(
    internal val database: TvDatabase,
    internal val client: HttpClient = HttpClientProvider.create()
) {
    /**
     * SupervisorJob keeps a failed child from cancelling the scope, so the polling loop launched
     * in init survives a failing download job.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Holds the single download slot: startDownload sets it, the job's finally block and cancel
     * clear it, and the loop starts nothing while it is non-null.
     */
    internal var activeJob: Job? = null
    internal val fileSystem: FileSystem = PlatformUtils.fileSystem
    
    /**
     * With no replay, an update is lost if nobody is collecting; up to 10 updates can be buffered
     * for slow collectors before emit suspends.
     */
    private val _downloadUpdates = MutableSharedFlow<DownloadItem>(extraBufferCapacity = 10)
    val downloadUpdates: SharedFlow<DownloadItem> = _downloadUpdates.asSharedFlow()

    init {
        scope.launch {
            processQueue()
        }
    }

    private suspend fun processQueue() {
        while(true) {
            // Both lists are read fresh on each pass, so a row written by enqueue is picked up
            // within one polling interval.
            val pending = database.dao().getDownloadsByStatus(DownloadStatus.PENDING.name)
            val downloadingFromDb = database.dao().getDownloadsByStatus(DownloadStatus.DOWNLOADING.name)

            // A DOWNLOADING row with no active job can only be left over. With a job running, such
            // a row belongs to that job and is left alone.
            if (activeJob == null && downloadingFromDb.isNotEmpty()) {
                // Process stuck items from a previous session
                downloadingFromDb.forEach { entity ->
                    val model = entity.toModel().copy(status = DownloadStatus.PENDING)
                    database.dao().upsertDownload(model.toEntity())
                    _downloadUpdates.emit(model)
                }
                // Re-check the queue right away, without waiting for the polling interval
                continue
            } else if (activeJob == null && pending.isNotEmpty()) {
                // Start a new download
                startDownload(pending.first().toModel())
            }
            delay(5000) // Polling interval
        }
    }

    private fun startDownload(item: DownloadItem) {
        activeJob = scope.launch {
            try {
                val updatingItem = item.copy(status = DownloadStatus.DOWNLOADING)
                database.dao().upsertDownload(updatingItem.toEntity())
                _downloadUpdates.emit(updatingItem)

                // The response is only usable inside this block, and the body is read as a stream
                // rather than loaded whole.
                client.prepareGet(item.remoteUrl).execute { response ->
                    if (response.status.value !in 200..299) {
                        throw Exception("Server error: ${response.status}")
                    }
                    // -1 marks a missing Content-Length header and is stored as totalSize.
                    val contentLength = response.contentLength() ?: -1L
                    var downloadedBytes = 0L
                    // Starting at 0 means the first chunk always passes the one-second check, so
                    // progress is reported at once.
                    var lastProgressTime = 0L

                    val localPathStr = item.localPath ?: throw Exception("Missing local path")
                    val path = localPathStr.toPath()
                    
                    // Create directories if they don't exist
                    path.parent?.let { fileSystem.createDirectories(it) }
                    
                    fileSystem.sink(path).buffer().use { sink ->
                        val channel = response.bodyAsChannel()
                        val buffer = ByteArray(64 * 1024)
                        
                        while (!channel.isClosedForRead) {
                            // Reads whatever bytes are ready, up to 64 KiB; a result of 0 or -1
                            // ends the loop through the break below.
                            val bytesRead = channel.readAvailable(buffer)
                            if (bytesRead > 0) {
                                sink.write(buffer, 0, bytesRead)
                                downloadedBytes += bytesRead
                                
                                val currentTime = PlatformUtils.currentTimeMillis()
                                // Limits database writes and emits to roughly one per second,
                                // however many chunks arrive in between.
                                if (currentTime - lastProgressTime > 1000) {
                                    // For example, 32 MiB read of a 128 MiB Content-Length gives
                                    // 0.25; an unknown length (-1) or zero gives 0.
                                    val progress = if (contentLength > 0) downloadedBytes.toFloat() / contentLength else 0f
                                    val progressItem = updatingItem.copy(
                                        progress = progress,
                                        totalSize = contentLength,
                                        downloadedSize = downloadedBytes
                                    )
                                    database.dao().upsertDownload(progressItem.toEntity())
                                    _downloadUpdates.emit(progressItem)
                                    lastProgressTime = currentTime
                                }
                            } else {
                                break
                            }
                        }
                        sink.flush()
                    }
                }

                // Built from updatingItem, so the size fields come from the original item and not
                // from the last progress update.
                val completedItem = updatingItem.copy(progress = 1f, status = DownloadStatus.COMPLETED)
                database.dao().upsertDownload(completedItem.toEntity())
                _downloadUpdates.emit(completedItem)

            } catch (e: CancellationException) {
                // Copies item rather than updatingItem, so the PAUSED row keeps the item's
                // original progress fields.
                val pausedItem = item.copy(status = DownloadStatus.PAUSED)
                // Written even though the job is cancelled, so the row never stays DOWNLOADING,
                // which the polling loop would restart once activeJob is cleared.
                withContext(NonCancellable) { database.dao().upsertDownload(pausedItem.toEntity()) }
                _downloadUpdates.emit(pausedItem)
            } catch (e: Exception) {
                Logger.e("DownloadManager", "Download failed for ${item.title}", e)
                val failedItem = item.copy(status = DownloadStatus.FAILED, errorMessage = e.message)
                database.dao().upsertDownload(failedItem.toEntity())
                _downloadUpdates.emit(failedItem)
            } finally {
                // Frees the slot so the next poll can start another PENDING item.
                activeJob = null
            }
        }
    }

    /**
     * Writing the row is enough to queue it, because the polling loop starts any PENDING row.
     */
    suspend fun enqueue(item: DownloadItem) {
        database.dao().upsertDownload(item.toEntity())
        _downloadUpdates.emit(item)
    }
    
    suspend fun cancel(id: String) {
        val entity = database.dao().getDownloadById(id) ?: return
        val item = entity?.toModel() ?: return 
        
        // Only a DOWNLOADING item owns activeJob. Cancelling other items just removes their row
        // and file.
        // The join lets the cancelled job finish its last database write first, so the row deleted
        // below cannot be written back as PAUSED, COMPLETED or DOWNLOADING afterwards.
        if (item.status == DownloadStatus.DOWNLOADING) {
            activeJob?.cancelAndJoin()
            activeJob = null
        }
        // The row is deleted whatever status it had, so a PENDING or PAUSED item is removed before
        // the loop can start it.
        database.dao().deleteDownload(id)
        val localPathStr = item.localPath
        if (localPathStr != null) {
            val path = localPathStr.toPath()
            if (fileSystem.exists(path)) {
                fileSystem.delete(path)
            }
        }
        // FAILED is emitted after the row is deleted; MainViewModel, which asks for the cancel,
        // skips it (cancelledDownloadIds) and drops the item from its list.
        val failedItem = item.copy(status = DownloadStatus.FAILED)
        _downloadUpdates.emit(failedItem)
    }
}
