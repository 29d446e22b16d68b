// Stand-in for coolerfall's DownloadCallback (not served here): a download's events, all
// delivered on the main thread. statusCode is the HTTP status, or -1 when no response came.
package com.coolerfall.download

interface DownloadCallback {
    fun onStart(downloadId: Int, totalBytes: Long) {}
    fun onRetry(downloadId: Int) {}
    fun onProgress(downloadId: Int, bytesWritten: Long, totalBytes: Long) {}
    fun onSuccess(downloadId: Int, filePath: String?) {}
    fun onFailure(downloadId: Int, statusCode: Int, errMsg: String?) {}
}
