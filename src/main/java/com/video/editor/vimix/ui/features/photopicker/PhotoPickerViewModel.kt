/*
 * Lets the user fill the image slots of a template with device photos, then copies and crops those
 * photos into the template directory and opens the processing dialog. Init launches loadTemplate
 * and fetchPhotos together on the IO dispatcher: the first reads the slot count from python.json,
 * the second loads photos and builds the album list. Check and delete events then move photos in
 * and out of photosTemplates, and each time republish the photo grid and the slot list.
 * StartProcess launches copyImages, whose success sets a request key and navigates. The handlers
 * and the IO coroutines all write the same mutable lists.
 */
package com.video.editor.vimix.ui.features.photopicker

import androidx.lifecycle.viewModelScope
import com.video.editor.vimix.R
import com.video.editor.vimix.data.model.AlbumModel
import com.video.editor.vimix.data.model.PhotoModel
import com.video.editor.vimix.data.model.PhotoTemplateModel
import com.video.editor.vimix.data.model.TextResource
import com.video.editor.vimix.data.repository.PhotosRepository
import com.video.editor.vimix.extensions.replace
import com.video.editor.vimix.ui.base.BaseViewModel
import com.video.editor.vimix.ui.base.NavigateState
import com.video.editor.vimix.utils.ImageUtils
import com.video.editor.vimix.utils.PremiumManager
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject

class PhotoPickerViewModel(
    private val photosRepository: PhotosRepository,
    private val templatePath: String,
    private val premiumManager: PremiumManager
) : BaseViewModel<PhotoPickerContract.Event, PhotoPickerContract.State>() {

    /**
     * Every device photo, with a checked flag that mirrors slot membership; albumPhotos filters
     * this list for display.
     */
    private var photos: List<PhotoModel> = listOf()
    private var albums: List<AlbumModel> = listOf()
    // A position in albums; 0 is the all-photos entry.
    private var selectedAlbum = 0

    /**
     * One entry per element of the images array; each slot holds a photo or null, and the checked
     * slot is where the next picked photo lands.
     */
    private var photosTemplates: List<PhotoTemplateModel> = listOf()

    /**
     * Kept so StopProcess can cancel the copy and so copyImages' failure handler can tell a cancel
     * from a real error.
     */
    private var copyProcessJob: Job? = null

    override fun createInitialState(): PhotoPickerContract.State {
        return PhotoPickerContract.State(
            showAds = false,
            photosState = PhotoPickerContract.PhotosState.Idle,
            photosTemplatesState = PhotoPickerContract.PhotosTemplatesState.Idle,
            messageState = PhotoPickerContract.MessageState.Idle,
            canStartProcess = false,
            copyPhotosState = PhotoPickerContract.CopyPhotosState.Idle,
            requestKeyState = PhotoPickerContract.RequestKeyState.Idle,
            navigateState = NavigateState.Idle
        )
    }

    override fun handleEvent(event: PhotoPickerContract.Event) {
        when (event) {
            is PhotoPickerContract.Event.Init -> {
                // Ads are shown only when the user lacks premium.
                setState { copy(showAds = !premiumManager.hasPremium) }
                loadTemplate()
                fetchPhotos()
            }
            is PhotoPickerContract.Event.SetAlbum -> {
                // Stored so later rebuilds of PhotosState after checks or deletes keep the same
                // album filter.
                selectedAlbum = event.albumPosition
                setState {
                    copy(photosState = PhotoPickerContract.PhotosState.Success(
                        albums = albums,
                        selectedAlbum = event.albumPosition,
                        photos = albumPhotos()
                    ))
                }
            }
            is PhotoPickerContract.Event.OnPhotoCheckedChange -> {
                onPhotoCheckedChanged(event.photoModel, event.isChecked)
            }
            is PhotoPickerContract.Event.OnPhotoTemplateCheckedChange -> {
                // Data-class equality selects the tapped slot. It ends up checked only when
                // isChecked is true, so unchecking leaves no slot checked.
                photosTemplates = photosTemplates.map {
                    it.copy(checked = it == event.templateModel && event.isChecked)
                }
                setState {
                    copy(photosTemplatesState = PhotoPickerContract.PhotosTemplatesState.Success(photosTemplates))
                }
            }
            is PhotoPickerContract.Event.OnPhotoTemplateDelete -> {

                // Precondition: the slot must hold a photo whose id is present in photos;
                // otherwise first or the !! throws.
                val photoModel = photos.first {
                    it.id == event.photoTemplateModel.photoModel!!.id
                }
                // The photo that was in the deleted slot is marked unchecked in the grid, rebuilt
                // from the slot's copy of the photo.
                photos = photos.replace(photoModel, event.photoTemplateModel.photoModel!!.copy(checked = false))

                // The emptied slot becomes the checked target, so the next pick refills it rather
                // than the first empty slot.
                photosTemplates = photosTemplates.map {
                    if (it == event.photoTemplateModel) {
                        it.copy(photoModel = null, checked = true)
                    } else {
                        it.copy(checked = false)
                    }
                }

                setState {
                    copy(
                        photosState = PhotoPickerContract.PhotosState.Success(albums, selectedAlbum, albumPhotos()),
                        photosTemplatesState = PhotoPickerContract.PhotosTemplatesState.Success(photosTemplates),
                        canStartProcess = photosTemplates.any { it.photoModel != null }
                    )
                }
            }
            is PhotoPickerContract.Event.StartProcess -> {
                startProcess()
            }
            is PhotoPickerContract.Event.StopProcess -> {
                // Cancelling makes runCatching in copyImages catch the cancellation, and the
                // isCancelled check there suppresses the error. Success then clears the loading
                // state.
                copyProcessJob?.cancel()
                setState { copy(copyPhotosState = PhotoPickerContract.CopyPhotosState.Success) }
            }

            is PhotoPickerContract.Event.MessageStateHandled -> {
                setState { copy(messageState = PhotoPickerContract.MessageState.Idle) }
            }
            is PhotoPickerContract.Event.NavigationStateHandled -> {
                setState { copy(navigateState = NavigateState.Idle) }
            }
            is PhotoPickerContract.Event.OnFragmentResult -> {
                // The editor is opened with the same templatePath the copy step wrote into.
                val navDirection = PhotoPickerFragmentDirections.actionPhotoPickerFragmentToVideoEditorFragment(templatePath)
                setState { copy(navigateState = NavigateState.Navigate(navDirection)) }
            }
        }
    }


    /** The photos of the selected album; the all-photos entry (id -1) keeps every photo. */
    private fun albumPhotos() = photos.filter { albums[selectedAlbum].id == -1 || it.album.id == albums[selectedAlbum].id }

    private fun startProcess() {
        // Ids in slot order, skipping empty slots.
        val photoIds = photosTemplates.filter { it.photoModel != null }.map { it.photoModel!!.id }
        if (photoIds.isEmpty()) return
        // Every template slot gets a photo; picked photos repeat when there are fewer than slots
        val selectedPhotoIds: List<Long> = photosTemplates.mapIndexed { index, _ -> photoIds[index % photoIds.size] }
        // Example: picks [7, 9] with five slots give [7, 9, 7, 9, 7].
        copyProcessJob = copyImages(selectedPhotoIds)
    }

    /**
     * Index i of photosIds is paired with images[i] of python.json. startProcess makes one id per
     * slot, and loadTemplate made one slot per image, so the indices line up.
     */
    private fun copyImages(photosIds: List<Long>): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            runCatching {
                setState { copy(copyPhotosState = PhotoPickerContract.CopyPhotosState.Loading) }
                val jsonString = File(
                    templatePath, "python.json"
                ).bufferedReader().use { it.readText() }

                val dataArray = JSONObject(jsonString).getJSONArray("images")

                photosIds.forEachIndexed { index, photoId ->
                    val jsonObject = dataArray.getJSONObject(index)
                    val name = jsonObject.getString("name")

                    // The full photo is copied to original_<name> and then cropped to the w×h
                    // given in the JSON, into a file named <name>.
                    val original = File(templatePath, "original_$name")
                    photosRepository.copyImage(photoId, original)
                    val cropped = File(templatePath, name)
                    val w = jsonObject.getInt("w")
                    val h = jsonObject.getInt("h")
                    ImageUtils.cropImageFile(original, cropped, w, h)
                }

                // Both watermark resources are copied into the template directory next to the
                // cropped images.
                val watermark = File(templatePath, "watermark.gif")
                val watermarkLogo = File(templatePath, "watermark.png")
                photosRepository.copyRaw(R.raw.watermark, watermark)
                photosRepository.copyRaw(R.raw.watermark_on, watermarkLogo)
            }
                .onSuccess {
                    // Passes no audio file, offset 0 and hasWatermark false, plus the request key
                    // the result will come back under.
                    val navDirection = PhotoPickerFragmentDirections.actionPhotoPickerFragmentToVideoProcessDialog(
                            templatePath = templatePath,
                            audioFile = "",
                            audioOffset = 0,
                            hasWatermark = false,
                            requestKey = REQUEST_KEY_PROCESS
                        )
                    // RequestKeyState.Setup announces the same REQUEST_KEY_PROCESS given to the
                    // dialog.
                    setState { copy(
                        copyPhotosState = PhotoPickerContract.CopyPhotosState.Success,
                        requestKeyState = PhotoPickerContract.RequestKeyState.Setup(REQUEST_KEY_PROCESS),
                        navigateState = NavigateState.Navigate(navDirection))
                    }
                }
                .onFailure {
                    // "!= true" also lets a null job through, so an error is shown unless a cancel
                    // was requested.
                    if (copyProcessJob?.isCancelled != true) {
                        setState {
                            copy(
                                copyPhotosState = PhotoPickerContract.CopyPhotosState.Error(
                                    TextResource.fromText(it.toString()),
                                    retryEvent = PhotoPickerContract.Event.StartProcess
                                )
                            )
                        }
                    }
                }
        }
    }

    private fun onPhotoCheckedChanged(photoModel: PhotoModel, isChecked: Boolean) {
        // New checks are refused once every slot holds a photo, and unchecks always pass. With an
        // empty slot list, for example before loadTemplate finishes, all is true, so every check
        // is refused.
        if (isChecked && photosTemplates.all { it.photoModel != null }) {
            setState { copy(messageState = PhotoPickerContract.MessageState.ShowMessage(TextResource.fromStringId(R.string.maximum_photo_picked))) }
            return
        }
        photos = photos.replace(photoModel, photoModel.copy(checked = isChecked))
        // With no slot checked, the first empty one takes the photo.
        val slot = photosTemplates.firstOrNull { it.checked } ?: photosTemplates.firstOrNull { it.photoModel == null }
        // Example: slots [A, empty(checked), empty] and pick P give [A, P, empty(checked)]. The
        // filled slot is unchecked and the first remaining empty slot becomes the target. If none
        // is empty, no slot stays checked.
        photosTemplates = if (isChecked) {
            photosTemplates.map {
                return@map if (it == slot) it.copy(photoModel = photoModel, checked = false) else it
            }
                .let { list ->
                    list.firstOrNull { it.photoModel == null }?.let { list.replace(it, it.copy(checked = true)) } ?: list
                }
        } else {
            // Unchecking empties the slot that held this photo id and makes it the target; every
            // other slot loses its checked flag.
            photosTemplates.map {
                return@map if (it.photoModel?.id == photoModel.id) {
                    it.copy(photoModel = null, checked = true)
                } else {
                    it.copy(checked = false)
                }
            }
        }
        setState {
            copy(
                photosState = PhotoPickerContract.PhotosState.Success(albums, selectedAlbum, albumPhotos()),
                photosTemplatesState = PhotoPickerContract.PhotosTemplatesState.Success(photosTemplates),
                canStartProcess = photosTemplates.any { it.photoModel != null }

            )
        }
    }

    /**
     * Only the length of the images array is used here; names and sizes are read again in
     * copyImages.
     */
    private fun loadTemplate(): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            runCatching {
                setState { copy(photosTemplatesState = PhotoPickerContract.PhotosTemplatesState.Loading) }
                val jsonString = File(
                    templatePath, "python.json"
                ).bufferedReader().use { it.readText() }

                val size = JSONObject(jsonString).getJSONArray("images").length()

                // Each slot starts empty, and only index 0 gets true, so the first pick goes into
                // slot 0.
                photosTemplates = List(size) { PhotoTemplateModel(it, null, it == 0) }

                setState { copy(photosTemplatesState = PhotoPickerContract.PhotosTemplatesState.Success(photosTemplates)) }
            }
                .onFailure {
                    setState { copy(photosTemplatesState = PhotoPickerContract.PhotosTemplatesState.Error(TextResource.fromText(it.toString()))) }
                }
        }
    }

    private fun fetchPhotos(): Job {
        return viewModelScope.launch(Dispatchers.IO) {

            setState { copy(photosState = PhotoPickerContract.PhotosState.Loading) }

            runCatching { photosRepository.getAllPhotos() }
                .onSuccess { response ->
                    photos = response.map { it.copy(checked = photosTemplates.any { i -> i.photoModel?.id == it.id }) }

                    // The first album (id -1) stands for all photos
                    val photoAlbums = response.groupBy { it.album }.keys.toList()
                    // Index 0 is the synthetic all-photos album with id -1. groupBy keeps
                    // first-seen order, so the real albums follow in the order their first photo
                    // appears.
                    albums = listOf(AlbumModel(-1, TextResource.fromStringId(R.string.all))) + photoAlbums

                    // Publishes album index 0 with the unfiltered response, matching the
                    // all-photos entry.
                    setState { copy(photosState = PhotoPickerContract.PhotosState.Success(albums, 0, response)) }
                }
                .onFailure {
                    setState { copy(photosState = PhotoPickerContract.PhotosState.Error(TextResource.fromText(it.toString()))) }
                }
        }
    }

    companion object {
        /**
         * Shared by the dialog navigation and RequestKeyState so the result can be matched.
         */
        private const val REQUEST_KEY_PROCESS = "process"
    }
}
