/*
 * Defines the photo picker screen's inputs and outputs as plain data: Event values go in from the
 * UI, and State is one immutable snapshot of everything the screen shows. State joins five
 * separate sealed sub-states for photos, templates, copying, messages and request keys, plus two
 * flags and a NavigateState. Since State is a data class, copy can change one sub-state and keep
 * the rest. None of these types hold behaviour.
 */
package com.video.editor.vimix.ui.features.photopicker

import android.os.Bundle
import com.video.editor.vimix.data.model.AlbumModel
import com.video.editor.vimix.data.model.PhotoModel
import com.video.editor.vimix.data.model.PhotoTemplateModel
import com.video.editor.vimix.data.model.TextResource
import com.video.editor.vimix.ui.base.NavigateState
import com.video.editor.vimix.ui.base.UiEvent
import com.video.editor.vimix.ui.base.UiState

class PhotoPickerContract {

    sealed class Event : UiEvent {
        object Init : Event()
        object StartProcess : Event()
        object StopProcess : Event()
        object NavigationStateHandled : Event()
        object MessageStateHandled : Event()
        /**
         * albumPosition is a bare Int, so nothing here checks it against the albums list's range.
         */
        data class SetAlbum(val albumPosition: Int) : Event()
        data class OnPhotoCheckedChange(val photoModel: PhotoModel, val isChecked: Boolean) :
            Event()

        data class OnPhotoTemplateCheckedChange(
            val templateModel: PhotoTemplateModel,
            val isChecked: Boolean
        ) : Event()

        data class OnPhotoTemplateDelete(val photoTemplateModel: PhotoTemplateModel) : Event()
        /**
         * Carries the raw key and Bundle; reading values from the Bundle is left to whoever
         * handles this event.
         */
        data class OnFragmentResult(val key: String, val result: Bundle) : Event()
    }

    data class State(
        val showAds: Boolean,
        val photosState: PhotosState,
        val photosTemplatesState: PhotosTemplatesState,
        val messageState: MessageState,
        val canStartProcess: Boolean,
        val copyPhotosState: CopyPhotosState,
        val requestKeyState: RequestKeyState,
        val navigateState: NavigateState
    ) : UiState

    sealed class PhotosState {
        object Idle : PhotosState()
        object Loading : PhotosState()
        /**
         * selectedAlbum is an Int position rather than an AlbumModel, and photos is stored apart
         * from albums.
         */
        data class Success(
            val albums: List<AlbumModel>,
            val selectedAlbum: Int,
            val photos: List<PhotoModel>
        ) : PhotosState()

        /**
         * retryEvent defaults to null, so an error may carry no event to resend.
         */
        data class Error(val message: TextResource, val retryEvent: Event? = null) : PhotosState()
    }

    sealed class PhotosTemplatesState {
        object Idle : PhotosTemplatesState()
        object Loading : PhotosTemplatesState()
        data class Success(val photosTemplates: List<PhotoTemplateModel>) :
            PhotosTemplatesState()

        data class Error(
            val message: TextResource,
            val retryEvent: Event? = null
        ) : PhotosTemplatesState()
    }

    sealed class CopyPhotosState {
        object Idle : CopyPhotosState()
        object Loading : CopyPhotosState()
        object Success : CopyPhotosState()
        data class Error(val message: TextResource, val retryEvent: Event? = null) :
            CopyPhotosState()
    }

    sealed class MessageState {
        object Idle : MessageState()
        data class ShowMessage(val message: TextResource) : MessageState()
    }

    sealed class RequestKeyState {
        object Idle : RequestKeyState()
        /**
         * Unlike Idle, Setup carries the key string itself.
         */
        data class Setup(val requestKey: String) : RequestKeyState()
    }
}
