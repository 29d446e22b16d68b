/*
 * Runs a template's download-then-extract flow for a dialog. A Download event queues the
 * template's zip into the cache directory through the download manager. The request's callback
 * writes progress and results into state and, on success, starts extraction. Extraction runs on
 * the IO dispatcher, unpacks into the cache directory and then publishes a navigation to the photo
 * picker with the extracted folder path. Failures in either stage become error states that carry
 * the event which retries them, and the UI must send NavigationStateHandled after navigating so
 * the navigate state returns to Idle.
 */
package com.video.editor.vimix.ui.features.download

import androidx.lifecycle.viewModelScope
import androidx.navigation.NavDirections
import com.coolerfall.download.DownloadCallback
import com.coolerfall.download.DownloadManager
import com.coolerfall.download.DownloadRequest
import com.coolerfall.download.Priority
import com.video.editor.vimix.data.model.TextResource
import com.video.editor.vimix.data.model.VideoModel
import com.video.editor.vimix.ui.base.BaseViewModel
import com.video.editor.vimix.ui.base.NavigateState
import com.video.editor.vimix.ui.features.download.DownloadContract.DownloadState
import com.video.editor.vimix.ui.features.download.DownloadContract.Event
import com.video.editor.vimix.ui.features.download.DownloadContract.State
import com.video.editor.vimix.ui.features.download.DownloadContract.UnzipState
import com.video.editor.vimix.utils.ZipUtils
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The cache directory is both the download destination and the extraction root, and the template
 * supplies the zip URL and the folder name expected after extraction.
 */
class DownloadViewModel(
    private val downloadManager: DownloadManager,
    private val cacheDir: File,
    private val template: VideoModel
) : BaseViewModel<Event, State>() {

    override fun createInitialState(): State {
        return State(
            downloadState = DownloadState.Idle,
            unzipState = UnzipState.Idle,
            navigateState = NavigateState.Idle
        )
    }

    override fun handleEvent(event: Event) {
        when (event) {
            is Event.Download -> downloadFile(template)
            is Event.Unzip -> unzip(event.file)
            is Event.ResetState -> {
                // Cancels queued downloads but resets only the download state; the unzip and
                // navigate states keep their current values.
                downloadManager.cancelAll()
                setState { copy(downloadState = DownloadState.Idle) }
            }

            is Event.NavigationStateHandled -> setState { copy(navigateState = NavigateState.Idle) }
        }
    }

    private fun downloadFile(template: VideoModel) {
        // Catches only errors thrown while building and queueing the request; failures during the
        // transfer arrive later through onFailure instead.
        runCatching {
            // The local name is the URL's last path segment, so a URL ending in "/packs/intro.zip"
            // downloads to cacheDir/intro.zip.
            val file = File(cacheDir, template.videoZip.substringAfterLast("/"))
            downloadManager.add(
                DownloadRequest.Builder()
                    .url(template.videoZip)
                    .retryTime(5)
                    .retryInterval(2, TimeUnit.SECONDS)
                    .progressInterval(250, TimeUnit.MILLISECONDS)
                    .priority(Priority.HIGH)
                    .allowedNetworkTypes(1)
                    .destinationFilePath(file.absolutePath)
                    .downloadCallback(object : DownloadCallback {
                        override fun onStart(downloadId: Int, totalBytes: Long) {
                        }

                        override fun onRetry(downloadId: Int) {
                        }

                        override fun onSuccess(downloadId: Int, filePath: String?) {
                            setState { copy(downloadState = DownloadState.Success(file)) }
                            // The callback runs on the main thread, so extraction starts straight
                            // away but runs on the IO dispatcher (see unzip).
                            unzip(file)
                        }

                        override fun onProgress(
                            downloadId: Int,
                            bytesWritten: Long,
                            totalBytes: Long
                        ) {
                            // Converts bytes to a whole percentage, reported at most every 250 ms:
                            // 512 of 2048 bytes gives 25. With totalBytes of 0 the division yields
                            // NaN or infinity, which toInt turns into 0 or Int.MAX_VALUE.
                            setState {
                                copy(
                                    downloadState = DownloadState.Loading(
                                        progress = (bytesWritten.toDouble() / totalBytes.toDouble() * 100).toInt()
                                    )
                                )
                            }
                        }

                        // A null errMsg becomes the text "null", and the Download retry event lets
                        // the UI restart the whole transfer.
                        override fun onFailure(downloadId: Int, statusCode: Int, errMsg: String?) {
                            setState {
                                copy(
                                    downloadState = DownloadState.Error(
                                        TextResource.fromText(errMsg.toString()),
                                        Event.Download
                                    )
                                )
                            }
                        }
                    })
                    .build()
            )
        }.getOrElse { ex ->
            setState { copy(downloadState = DownloadState.Error(TextResource.fromText(ex.toString()), Event.Download)) }
        }
    }

    /**
     * Public so the UI can call it directly as well as through the Unzip event; it returns the
     * launched Job.
     */
    fun unzip(zipFile: File) = viewModelScope.launch(Dispatchers.IO) {
        // Handle Loading
        setState { copy(unzipState = UnzipState.Loading) }
        runCatching {
            ZipUtils.unzip(zipFile, cacheDir.absolutePath)
        }.onSuccess {
            // The result path is not read from the archive; it relies on the zip unpacking into a
            // folder named after the template title inside the cache directory.
            val file = File(cacheDir, template.title)
            val navigateDirection: NavDirections = DownloadDialogDirections.actionDownloadDialogToPhotoPickerFragment(templatePath = file.absolutePath)
            // Navigation is posted before the unzip Success state, so observers see the navigate
            // state change first.
            setState { copy(navigateState = NavigateState.Navigate(navigateDirection)) }
            // Handle Success
            setState { copy(unzipState = UnzipState.Success(file)) }
        }.getOrElse { ex ->
            setState {
                // Retrying carries the same zip file, so it extracts again without downloading
                // again.
                copy(
                    unzipState = UnzipState.Error(
                        message = TextResource.fromText(ex.toString()),
                        retryEvent = Event.Unzip(zipFile)
                    )
                )
            }
        }
    }

}
