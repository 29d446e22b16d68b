/*
 * Loads every photo from the repository as soon as the view model is built and derives an album
 * list from them, with an "all" entry at the front. The full photo list and the album list are
 * kept in fields, so choosing an album filters in memory instead of fetching again. SetAlbum
 * indexes into those albums, so it needs a finished fetch first. Choosing a photo copies it to
 * targetPath on the IO dispatcher and then publishes a result keyed by requestKey that carries
 * photoTemplate.
 */
package com.video.editor.vimix.ui.features.editor.photopicker

import androidx.core.os.bundleOf
import androidx.lifecycle.viewModelScope
import com.video.editor.vimix.R
import com.video.editor.vimix.data.model.AlbumModel
import com.video.editor.vimix.data.model.PhotoModel
import com.video.editor.vimix.data.model.PhotoTemplateEditorModel
import com.video.editor.vimix.data.model.TextResource
import com.video.editor.vimix.data.repository.PhotosRepository
import com.video.editor.vimix.ui.base.BaseViewModel
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class EditorPhotoPickerViewModel(
    val photoTemplate: PhotoTemplateEditorModel,
    val photosRepository: PhotosRepository,
    val targetPath: String,
    val requestKey: String
) : BaseViewModel<PhotoPickerContract.Event, PhotoPickerContract.State>() {

    /**
     * Holds the full, unfiltered list from the last successful fetch; each SetAlbum filters from
     * this list.
     */
    private var photos = emptyList<PhotoModel>()
    private var albums = emptyList<AlbumModel>()
    /**
     * Stays -1 until SetAlbum sets it; the fetch puts index 0 into state without changing this
     * field.
     */
    private var selectedAlbum = -1

    init {
        fetchPhotos()
    }

    override fun createInitialState(): PhotoPickerContract.State {
        return PhotoPickerContract.State(
            photosState = PhotoPickerContract.PhotosState.Idle,
            copyPhotosState = PhotoPickerContract.CopyPhotosState.Idle,
            setResultState = PhotoPickerContract.SetResultState.Idle
        )
    }

    override fun handleEvent(event: PhotoPickerContract.Event) {
        when (event) {
            is PhotoPickerContract.Event.SetAlbum -> {
                // albumPosition indexes albums, so SetAlbum must only arrive after a successful
                // fetch has filled albums.
                selectedAlbum = event.albumPosition
                setState {
                    copy(
                        photosState = PhotoPickerContract.PhotosState.Success(
                            albums = albums,
                            selectedAlbum = event.albumPosition,
                            photos = photos.filter { photo ->
                                if (albums[event.albumPosition].id != -1)
                                    photo.album.id == albums[event.albumPosition].id
                                else
                                    true
                            }
                        )
                    )
                }
            }

            is PhotoPickerContract.Event.OnPhotoSelected -> copyImage(event.photoModel)
        }
    }

    private fun copyImage(photoModel: PhotoModel) = viewModelScope.launch(Dispatchers.IO) {
        // The Loading update sits inside runCatching, so an exception from it or from the copy
        // goes to onFailure.
        runCatching {
            setState { copy(copyPhotosState = PhotoPickerContract.CopyPhotosState.Loading) }

            val targetFile = File(targetPath)

            photosRepository.copyImage(photoModel.id, targetFile)
        }.onSuccess {
            // On success copyPhotosState is left at Loading and only setResultState changes.
            setState {
                copy(
                    setResultState = PhotoPickerContract.SetResultState.SetResult(
                        requestKey = requestKey,
                        result = bundleOf("success" to true, "template" to photoTemplate)
                    )
                )
            }
        }.onFailure {
            setState {
                copy(
                    copyPhotosState = PhotoPickerContract.CopyPhotosState.Error(
                        message = TextResource.fromText(it.toString()),
                        retryEvent = PhotoPickerContract.Event.OnPhotoSelected(photoModel)
                    )
                )
            }
        }
    }

    private fun fetchPhotos() = viewModelScope.launch(Dispatchers.IO) {
        setState { copy(photosState = PhotoPickerContract.PhotosState.Loading) }

        runCatching {
            photosRepository.getAllPhotos()
        }.onSuccess {
            photos = it

            // The groupBy keys are the distinct albums, by AlbumModel equality, in order of first
            // appearance; for example, photos in albums A, B, A give [all, A, B].
            albums = listOf(AlbumModel(-1, TextResource.fromStringId(R.string.all))) + it.groupBy { it.album }.keys

            setState {
                copy(
                    photosState = PhotoPickerContract.PhotosState.Success(
                        photos = it,
                        albums = albums,
                        selectedAlbum = 0
                    )
                )
            }
        }.onFailure {
            setState {
                // The message is the throwable's toString, which gives its class name and message.
                copy(photosState = PhotoPickerContract.PhotosState.Error(TextResource.fromText(it.toString())))
            }
        }
    }
}
