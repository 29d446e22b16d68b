/*
 * Declares the permission screen's contract: one event carrying whether permissions were granted,
 * and a state pairing the permission status with an optional result to hand back.
 */
package com.video.editor.vimix.ui.features.permission

import android.os.Bundle
import com.video.editor.vimix.ui.base.UiEvent
import com.video.editor.vimix.ui.base.UiState

class PermissionsContract {
    sealed class Event : UiEvent {
        data class PermissionsGranted(val granted: Boolean) : Event()
    }

    data class State(
        val permissionsState: PermissionsState, val setResultState: SetResultState
    ) : UiState

    sealed class PermissionsState {
        object Idle : PermissionsState()
        object Required : PermissionsState()
        object Granted : PermissionsState()
    }

    sealed class SetResultState {
        object Idle : SetResultState()
        /**
         * Carries a request key and a Bundle to deliver. Idle means there is nothing to send.
         */
        data class SetResult(val requestKey: String, val result: Bundle) : SetResultState()
    }
}
