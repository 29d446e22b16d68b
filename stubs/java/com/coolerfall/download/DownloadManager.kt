// Stand-in for coolerfall's DownloadManager (not served here): downloads each request's URL to its
// destination file on a pool thread, retrying IO errors and server errors as the request allows.
// Callbacks come on the main thread; a cancelled download reports nothing more.
package com.coolerfall.download

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import okhttp3.Call

class DownloadManager private constructor(private val downloader: Downloader, threadPoolSize: Int) {

    private val mainHandler = Handler(Looper.getMainLooper())
    private val nextDownloadId = AtomicInteger(1)
    private val nextSequence = AtomicLong()
    private val tasks = ConcurrentHashMap<Int, DownloadTask>()
    private val threadCount = AtomicInteger(1)

    private val executor = ThreadPoolExecutor(
        threadPoolSize, threadPoolSize, 0L, TimeUnit.MILLISECONDS, PriorityBlockingQueue()
    ) { runnable ->
        Thread(runnable, "download-${threadCount.getAndIncrement()}").apply { isDaemon = true }
    }

    /** Queues [request] and returns its download id. */
    fun add(request: DownloadRequest): Int {
        val task = DownloadTask(nextDownloadId.getAndIncrement(), nextSequence.getAndIncrement(), request)
        tasks[task.downloadId] = task
        executor.execute(task)
        return task.downloadId
    }

    /** Stops every queued and running download. */
    fun cancelAll() {
        tasks.values.forEach { it.cancel() }
        tasks.clear()
    }

    private class Failure(val statusCode: Int, val message: String, val retry: Boolean)

    private inner class DownloadTask(
        val downloadId: Int,
        private val sequence: Long,
        private val request: DownloadRequest
    ) : Runnable, Comparable<DownloadTask> {

        private val cancelled = CountDownLatch(1)
        private var call: Call? = null

        private val isCancelled: Boolean
            get() = cancelled.count == 0L

        /** Higher priority first, then first come first served. */
        override fun compareTo(other: DownloadTask): Int =
            compareValuesBy(this, other, { -it.request.priority.ordinal }, { it.sequence })

        fun cancel() {
            synchronized(this) {
                cancelled.countDown()
                call?.cancel()
            }
        }

        override fun run() {
            try {
                var retriesLeft = request.retryTime
                while (!isCancelled) {
                    val failure = download() ?: run {
                        post { onSuccess(downloadId, request.destinationFilePath) }
                        return
                    }
                    if (isCancelled) return
                    if (!failure.retry || retriesLeft == 0) {
                        post { onFailure(downloadId, failure.statusCode, failure.message) }
                        return
                    }
                    retriesLeft--
                    post { onRetry(downloadId) }
                    // Ends early when the download is cancelled meanwhile.
                    cancelled.await(request.retryIntervalMillis, TimeUnit.MILLISECONDS)
                }
            } finally {
                tasks.remove(downloadId, this)
            }
        }

        /** One attempt; null when the file is in place. */
        private fun download(): Failure? {
            val destination = File(request.destinationFilePath)
            val partial = File(destination.path + ".part")
            try {
                val httpCall = synchronized(this) {
                    if (isCancelled) return Failure(-1, "Cancelled", false)
                    downloader.newCall(request.url).also { call = it }
                }
                httpCall.execute().use { response ->
                    if (!response.isSuccessful) {
                        val code = response.code
                        val retry = code >= 500 || code == 408 || code == 429
                        return Failure(code, "HTTP $code ${response.message}".trim(), retry)
                    }
                    val body = response.body ?: return Failure(response.code, "Empty response", false)
                    val totalBytes = body.contentLength()
                    post { onStart(downloadId, totalBytes) }
                    destination.absoluteFile.parentFile?.mkdirs()
                    var written = 0L
                    var lastReport = System.currentTimeMillis()
                    body.byteStream().use { input ->
                        partial.outputStream().use { output ->
                            val buffer = ByteArray(BUFFER_SIZE)
                            while (true) {
                                val count = input.read(buffer)
                                if (count == -1) break
                                output.write(buffer, 0, count)
                                written += count
                                val now = System.currentTimeMillis()
                                if (now - lastReport >= request.progressIntervalMillis) {
                                    lastReport = now
                                    val bytes = written
                                    post { onProgress(downloadId, bytes, totalBytes) }
                                }
                            }
                        }
                    }
                    val bytes = written
                    post { onProgress(downloadId, bytes, totalBytes) }
                    if (!partial.renameTo(destination)) {
                        destination.delete()
                        if (!partial.renameTo(destination)) {
                            return Failure(-1, "Cannot move download to ${destination.path}", false)
                        }
                    }
                    return null
                }
            } catch (e: IOException) {
                partial.delete()
                return Failure(-1, e.toString(), true)
            } finally {
                if (isCancelled) partial.delete()
            }
        }

        /** Runs [event] on the main thread unless the download has been cancelled by then. */
        private fun post(event: DownloadCallback.() -> Unit) {
            val callback = request.downloadCallback ?: return
            mainHandler.post {
                if (!isCancelled) callback.event()
            }
        }
    }

    class Builder {
        private var downloader: Downloader? = null
        private var threadPoolSize = 3

        /** Accepted and ignored: downloads do not check the device's connectivity. */
        @Suppress("UNUSED_PARAMETER")
        fun context(context: Context): Builder = this

        fun downloader(downloader: Downloader): Builder = apply { this.downloader = downloader }

        fun threadPoolSize(threadPoolSize: Int): Builder = apply {
            require(threadPoolSize > 0) { "threadPoolSize must be positive" }
            this.threadPoolSize = threadPoolSize
        }

        fun build(): DownloadManager =
            DownloadManager(requireNotNull(downloader) { "downloader is required" }, threadPoolSize)
    }

    private companion object {
        const val BUFFER_SIZE = 8 * 1024
    }
}
