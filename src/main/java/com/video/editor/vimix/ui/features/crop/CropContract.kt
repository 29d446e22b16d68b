/*
 * Defines the crop screen's events and state for a BaseViewModel. The state pairs an image-loading
 * status with a result-delivery status, each with Idle, success and Error cases. Either Error case
 * may carry an Event to send again on retry.
 */
package com.video.editor.vimix.ui.features.crop

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import com.video.editor.vimix.data.model.TextResource
import com.video.editor.vimix.ui.base.UiEvent
import com.video.editor.vimix.ui.base.UiState

class CropContract {
    sealed class Event: UiEvent{
        data class StartCrop(val result: Bitmap): Event()
        object GetFile: Event()
    }
    data class State(val cropImageState: CropImageState, val setResultState: SetResultState): UiState
    sealed class CropImageState{
        object Idle: CropImageState()
        data class Success(val file: Uri, val aspectRatioX: Int, val aspectRatioY: Int): CropImageState()
        /**
         * retryEvent defaults to null, meaning the error offers no event to send again.
         */
        data class Error(val message: TextResource, val retryEvent: Event? = null): CropImageState()
    }
    sealed class SetResultState{
        object Idle: SetResultState()
        object Loading: SetResultState()
        data class SetResult(val requestKey: String, val result: Bundle): SetResultState()
        data class Error(val message: TextResource, val retryEvent: Event? = null): SetResultState()
    }
}
