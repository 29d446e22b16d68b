// Stand-in for coolerfall's DownloadRequest (not served here): what to download, where to, and
// how to report it.
package com.coolerfall.download

import java.util.concurrent.TimeUnit

class DownloadRequest private constructor(
    internal val url: String,
    internal val destinationFilePath: String,
    internal val retryTime: Int,
    internal val retryIntervalMillis: Long,
    internal val progressIntervalMillis: Long,
    internal val priority: Priority,
    internal val downloadCallback: DownloadCallback?
) {

    class Builder {
        private var url: String? = null
        private var destinationFilePath: String? = null
        private var retryTime = 1
        private var retryIntervalMillis = 3_000L
        private var progressIntervalMillis = 100L
        private var priority = Priority.NORMAL
        private var downloadCallback: DownloadCallback? = null

        fun url(url: String): Builder = apply { this.url = url }

        /** How many times a failed download is tried again. */
        fun retryTime(retryTime: Int): Builder = apply {
            require(retryTime >= 0) { "retryTime must not be negative" }
            this.retryTime = retryTime
        }

        fun retryInterval(interval: Long, unit: TimeUnit): Builder =
            apply { retryIntervalMillis = unit.toMillis(interval) }

        fun progressInterval(interval: Long, unit: TimeUnit): Builder =
            apply { progressIntervalMillis = unit.toMillis(interval) }

        fun priority(priority: Priority): Builder = apply { this.priority = priority }

        /** Accepted and ignored: downloads run on whatever network there is. */
        @Suppress("UNUSED_PARAMETER")
        fun allowedNetworkTypes(types: Int): Builder = this

        fun destinationFilePath(path: String): Builder = apply { destinationFilePath = path }

        fun downloadCallback(callback: DownloadCallback): Builder = apply { downloadCallback = callback }

        fun build(): DownloadRequest = DownloadRequest(
            url = requireNotNull(url) { "url is required" },
            destinationFilePath = requireNotNull(destinationFilePath) { "destinationFilePath is required" },
            retryTime = retryTime,
            retryIntervalMillis = retryIntervalMillis,
            progressIntervalMillis = progressIntervalMillis,
            priority = priority,
            downloadCallback = downloadCallback
        )
    }
}
