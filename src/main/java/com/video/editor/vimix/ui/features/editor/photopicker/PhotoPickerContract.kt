/*
 * Defines the photo picker screen's state and the events it can send. A single State holds three
 * separate sub-states: loading albums and photos, copying photos, and handing a result back. Each
 * sub-state moves through its own cases independently of the others. Both error cases can carry an
 * event to send again on retry.
 */
package com.video.editor.vimix.ui.features.editor.photopicker

import android.os.Bundle
import com.video.editor.vimix.data.model.AlbumModel
import com.video.editor.vimix.data.model.PhotoModel
import com.video.editor.vimix.data.model.TextResource
import com.video.editor.vimix.ui.base.UiEvent
import com.video.editor.vimix.ui.base.UiState

class PhotoPickerContract {

    data class State(
        val photosState: PhotosState,
        val copyPhotosState: CopyPhotosState,
        val setResultState: SetResultState,
    ) : UiState

    sealed class PhotosState {

        object Idle : PhotosState()

        object Loading : PhotosState()

        /**
         * Albums, the selected album as an Int, and the photos are held in one value, so all three
         * are replaced together.
         */
        data class Success(
            val albums: List<AlbumModel>,
            val selectedAlbum: Int,
            val photos: List<PhotoModel>,
        ) : PhotosState()

        /**
         * retryEvent defaults to null, so an error can be built without any event to resend.
         */
        data class Error(
            val message: TextResource,
            val retryEvent: Event? = null,
        ) : PhotosState()
    }

    sealed class CopyPhotosState {

        object Idle : CopyPhotosState()

        object Loading : CopyPhotosState()

        object Success : CopyPhotosState()

        data class Error(
            val message: TextResource,
            val retryEvent: Event? = null,
        ) : CopyPhotosState()
    }

    sealed class SetResultState {

        object Idle : SetResultState()

        /**
         * Pairs a request key with a Bundle, the same shape the fragment result API takes.
         */
        data class SetResult(
            val requestKey: String,
            val result: Bundle,
        ) : SetResultState()
    }

    sealed class Event : UiEvent {

        /**
         * albumPosition is an Int, the same type Success uses for selectedAlbum.
         */
        data class SetAlbum(
            val albumPosition: Int,
        ) : Event()

        data class OnPhotoSelected(
            val photoModel: PhotoModel,
        ) : Event()
    }
}
