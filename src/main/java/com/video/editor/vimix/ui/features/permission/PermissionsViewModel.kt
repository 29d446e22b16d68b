/*
 * Turns the dialog's permission outcome into state for PermissionsDialog to render. Both parts of
 * the state start as Idle. A PermissionsGranted event sets the result part to SetResult, carrying
 * the request key given at construction and a bundle whose "success" entry holds the granted flag.
 * That update leaves the permission part unchanged.
 */
package com.video.editor.vimix.ui.features.permission

import androidx.core.os.bundleOf
import com.video.editor.vimix.ui.base.BaseViewModel
import com.video.editor.vimix.ui.features.permission.PermissionsContract.Event
import com.video.editor.vimix.ui.features.permission.PermissionsContract.PermissionsState
import com.video.editor.vimix.ui.features.permission.PermissionsContract.SetResultState
import com.video.editor.vimix.ui.features.permission.PermissionsContract.State

class PermissionsViewModel(
    private val requiredPermissions: Array<String>,
    private val requestKey: String
) : BaseViewModel<Event, State>() {


    override fun createInitialState(): State {
        return State(
            permissionsState = PermissionsState.Idle,
            setResultState = SetResultState.Idle
        )
    }

    override fun handleEvent(event: Event) {

        when (event) {

            is Event.PermissionsGranted -> {

                setState {
                    copy(
                        setResultState = SetResultState.SetResult(
                            requestKey = requestKey,
                            result = bundleOf("success" to event.granted)
                        )
                    )
                }
            }
        }
    }
}
