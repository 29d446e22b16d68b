/*
 * Defines the state and event types for a screen that downloads a file and then unzips it. One
 * State holds separate download, unzip and navigation sub-states, and Events carry the screen's
 * requests. A successful download yields the File that an Unzip event takes as input.
 */
package com.video.editor.vimix.ui.features.download

import com.video.editor.vimix.data.model.TextResource
import com.video.editor.vimix.ui.base.NavigateState
import com.video.editor.vimix.ui.base.UiEvent
import com.video.editor.vimix.ui.base.UiState
import java.io.File

class DownloadContract {
    data class State(
        val downloadState: DownloadState,
        val unzipState: UnzipState,
        val navigateState: NavigateState,
    ) : UiState

    sealed class Event : UiEvent {
        object Download : Event()
        object ResetState : Event()
        data class Unzip(val file: File) : Event()
        object NavigationStateHandled : Event()
    }

    sealed class DownloadState {
        object Idle : DownloadState()
        data class Loading(val progress: Int) : DownloadState()
        data class Success(val file: File) : DownloadState()
        /**
         * retryEvent holds an Event that can be sent again to retry, and defaults to null when
         * none is given.
         */
        data class Error(val message: TextResource, val retryEvent: Event? = null) : DownloadState()
    }

    sealed class UnzipState {
        object Idle : UnzipState()
        object Loading : UnzipState()
        data class Success(val path: File) : UnzipState()
        data class Error(val message: TextResource, val retryEvent: Event? = null) : UnzipState()
    }
}
