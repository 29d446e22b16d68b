/*
 * Describes a video processing screen as data: two events start processing or reset it, and one
 * State combines three independent parts, which are processing progress, a result bundle waiting
 * to be delivered under a request key, and a native ad to show.
 */
package com.video.editor.vimix.ui.features.process

import android.os.Bundle
import com.google.android.gms.ads.nativead.NativeAd
import com.video.editor.vimix.data.model.TextResource
import com.video.editor.vimix.ui.base.UiEvent
import com.video.editor.vimix.ui.base.UiState
import java.io.File

class VideoProcessContract {

    sealed class Event: UiEvent {
        object StartProcess : Event()
        object ResetState : Event()
    }

    data class State(
        val processState: ProcessState,
        val setResultState: SetResultState,
        val nativeState: NativeState
    ) : UiState

    sealed class ProcessState {
        object Idle : ProcessState()
        /**
         * Progress is given as two counts, such as current 3 of total 10.
         */
        data class Loading(val current: Int, val total: Int) : ProcessState()
        data class Success(val file: File) : ProcessState()
        /**
         * The retry event defaults to null, so an error may carry no follow-up event.
         */
        data class Error(val message: TextResource, val retryEvent: Event? = null) :
            ProcessState()
    }

    sealed class NativeState {
        object Idle : NativeState()
        /**
         * The ad travels with a separate flag for button visibility.
         */
        data class Show(val nativeAd: NativeAd, val isButtonVisible: Boolean) : NativeState()
    }

    sealed class SetResultState {
        object Idle : SetResultState()
        data class SetResult(val requestKey: String, val result: Bundle) : SetResultState()
    }
}
