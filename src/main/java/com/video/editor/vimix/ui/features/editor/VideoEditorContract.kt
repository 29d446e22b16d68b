/*
 * Defines the editor screen's contract. Event subtypes carry user and lifecycle input toward the
 * screen's handler, and State bundles one value per concern for the UI to render. Every sealed
 * state hierarchy declared here has an Idle case beside its active cases, so State can hold a
 * resting value for each concern. The two Error cases can carry an Event to resend on retry, which
 * links the state side back to the event side.
 */
package com.video.editor.vimix.ui.features.editor

import android.net.Uri
import android.os.Bundle

import com.google.android.gms.ads.interstitial.InterstitialAd
import com.video.editor.vimix.data.model.PhotoTemplateEditorModel
import com.video.editor.vimix.data.model.TextResource
import com.video.editor.vimix.ui.base.NavigateState
import com.video.editor.vimix.ui.base.UiEvent
import com.video.editor.vimix.ui.base.UiState

import java.io.File

class VideoEditorContract {

    /**
     * Objects carry no data, while data classes carry the model, Bundle, flag or key they act on.
     * Several events come in pairs, such as TakePhoto with TakePhotoResult and OnBackPressed with
     * OnBackPressedHandled.
     */
    sealed class Event : UiEvent {
        object LoadPreview : Event()
        object LoadPhotosTemplates : Event()
        object PlayerCreated : Event()
        data class CropImage(val photo: PhotoTemplateEditorModel) : Event()
        data class TakePhoto(val photo: PhotoTemplateEditorModel) : Event()
        data class TakePhotoResult(val taken: Boolean) : Event()
        data class ReplacePhoto(val photo: PhotoTemplateEditorModel) : Event()
        data class OnPhotoTemplateClick(val photoTemplateEditorModel: PhotoTemplateEditorModel) : Event()
        object MessageStateHandled : Event()
        object NavigationStateHandled : Event()
        object PickAudio : Event()
        data class OnSaveInstanceState(val outState: Bundle) : Event()
        data class OnRestoreInstanceState(val savedInstanceState: Bundle) : Event()
        object RemoveWatermark : Event()
        data class OnFragmentResult(val key: String, val result: Bundle) : Event()
        object OnBackPressed : Event()
        object OnBackPressedHandled : Event()
        object CancelCommit : Event()
        object SaveVideo : Event()
    }

    sealed class VideoSaveState {
        object Idle : VideoSaveState()
        object Loading : VideoSaveState()
        data class Success(val uri: Uri) : VideoSaveState()
        /**
         * retryEvent defaults to null, so an error can be built with no retry event attached.
         */
        data class Error(val message: TextResource, val retryEvent: Event? = null) : VideoSaveState()
    }

    /**
     * As a data class, copy() can change one concern while keeping the other eight, and equality
     * compares all nine fields.
     */
    data class State(
        val photoTemplateEditorState: PhotoTemplateEditorState,
        val playerState: PlayerState,
        val navigateState: NavigateState,
        val takePhotoState: TakePhotoState,
        val messageState: MessageState,
        val videoSaveState: VideoSaveState,
        val requestKeyState: RequestKeyState,
        val showInterState: ShowInterState,
        val backPressedState: BackPressedState
    ) : UiState

    sealed class MessageState {
        object Idle : MessageState()
        data class ShowMessage(val message: TextResource) : MessageState()
    }

    sealed class PhotoTemplateEditorState {
        object Idle : PhotoTemplateEditorState()
        object Loading : PhotoTemplateEditorState()
        data class Success(val photosTemplates: List<PhotoTemplateEditorModel>) : PhotoTemplateEditorState()
        data class Error(val message: TextResource, val retryEvent: Event? = null) : PhotoTemplateEditorState()
    }

    sealed class PlayerState {
        object Idle : PlayerState()
        data class CreatePlayer(val uri: Uri, val hasPremium: Boolean) : PlayerState()
    }

    sealed class TakePhotoState {
        object Idle : TakePhotoState()
        data class TakePhoto(val target: File) : TakePhotoState()
    }

    sealed class RequestKeyState {
        object Idle  : RequestKeyState()
        /**
         * The requestKey is a plain String, like the key carried by the OnFragmentResult event.
         */
        data class Setup(val requestKey: String) : RequestKeyState()
    }

    sealed class ShowInterState {
        object Idle : ShowInterState()

        /**
         * Show holds a reference to the InterstitialAd object itself, not an identifier for it.
         */
        data class Show(
            val interstitialAd: InterstitialAd,
        ) : ShowInterState()
    }

    sealed class BackPressedState {
        object Idle : BackPressedState()
        object Back : BackPressedState()
    }
}
