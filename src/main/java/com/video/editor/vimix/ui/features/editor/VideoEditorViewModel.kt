/*
 * Runs the editor screen for one unpacked template directory. It reads the photo slots from the
 * template's python.json and turns user events into navigation actions to the crop, photo picker,
 * audio picker, audio cut, process, premium and share screens. When it navigates to a screen that
 * returns a result, it also publishes RequestKeyState.Setup with a request key, and that result
 * comes back as OnFragmentResult under the same key. The fields audioFile, audioOffset and
 * photoTemplate carry choices between these round trips. The cache file photos/photo.jpg passes a
 * new photo from takePhoto or replacePhoto to cropTakenPhoto.
 */
package com.video.editor.vimix.ui.features.editor

import android.net.Uri
import androidx.lifecycle.viewModelScope
import com.video.editor.vimix.R
import com.video.editor.vimix.data.model.PhotoTemplateEditorModel
import com.video.editor.vimix.data.model.TextResource
import com.video.editor.vimix.data.repository.FilesRepository
import com.video.editor.vimix.ui.base.BaseViewModel
import com.video.editor.vimix.ui.base.NavigateState
import com.video.editor.vimix.ui.features.editor.VideoEditorContract.BackPressedState
import com.video.editor.vimix.ui.features.editor.VideoEditorContract.Event
import com.video.editor.vimix.ui.features.editor.VideoEditorContract.MessageState
import com.video.editor.vimix.ui.features.editor.VideoEditorContract.PhotoTemplateEditorState
import com.video.editor.vimix.ui.features.editor.VideoEditorContract.PlayerState
import com.video.editor.vimix.ui.features.editor.VideoEditorContract.RequestKeyState
import com.video.editor.vimix.ui.features.editor.VideoEditorContract.ShowInterState
import com.video.editor.vimix.ui.features.editor.VideoEditorContract.State
import com.video.editor.vimix.ui.features.editor.VideoEditorContract.TakePhotoState
import com.video.editor.vimix.ui.features.editor.VideoEditorContract.VideoSaveState
import com.video.editor.vimix.utils.AdsManager
import com.video.editor.vimix.utils.PremiumManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.io.File

/**
 * templatePath is a directory holding python.json, the slot images with their original_ copies,
 * output.mp4 and output_watermarked.mp4. Every process, preview and save step reads from it.
 */
class VideoEditorViewModel(private val templatePath: String,
                           private val cacheDir: File,
                           private val filesRepository: FilesRepository,
                           private val premiumManager: PremiumManager,
                           val adsManager: AdsManager) : BaseViewModel<Event, State>() {
    /**
     * Set by takePhoto before the camera opens, or by state restore, and read when the capture
     * result arrives. TakePhotoResult with taken=true before either has run throws, because the
     * lateinit is still unset.
     */
    lateinit var photoTemplate: PhotoTemplateEditorModel
    /**
     * An empty string means no audio is chosen. It is passed as is to every process dialog, and it
     * is written to saved state only when non-empty.
     */
    private var audioFile = ""
    /**
     * Start offset picked in the audio cut dialog. It is always written to saved state, and its
     * default 0 is saved when nothing was cut.
     */
    private var audioOffset = 0L

    /**
     * Every sub-state starts Idle, so the screen does nothing until events arrive.
     */
    override fun createInitialState() = State(
        photoTemplateEditorState = PhotoTemplateEditorState.Idle,
        playerState = PlayerState.Idle,
        navigateState = NavigateState.Idle,
        takePhotoState = TakePhotoState.Idle,
        messageState = MessageState.Idle,
        videoSaveState = VideoSaveState.Idle,
        requestKeyState = RequestKeyState.Idle,
        showInterState = ShowInterState.Idle,
        backPressedState = BackPressedState.Idle
    )

    /**
     * Each Idle reset here (NavigationStateHandled, MessageStateHandled, OnBackPressedHandled)
     * consumes a one-shot state after the screen acts on it, so the same navigation or message is
     * not repeated.
     */
    override fun handleEvent(event: Event) {
        when (event) {
            is Event.OnPhotoTemplateClick -> {}
            is Event.NavigationStateHandled -> setState { copy(navigateState = NavigateState.Idle) }
            is Event.LoadPreview -> loadPreview()
            is Event.LoadPhotosTemplates -> loadPhotoTemplates()
            is Event.CropImage -> cropImage(event.photo)
            is Event.ReplacePhoto -> replacePhoto(event.photo)
            is Event.RemoveWatermark -> removeWatermark()
            is Event.OnFragmentResult -> {
                // Results are dispatched by request key. A key not listed here is ignored, and
                // each branch reads a "success" flag that defaults to false when missing.
                when (event.key) {
                    // A successful crop re-renders the template video with the current audio
                    // choice and no watermark request. Its result comes back under the process
                    // key, which reloads the preview.
                    REQUEST_KEY_CROPPER -> {
                        val isSuccess = event.result.getBoolean("success", false)
                        if (isSuccess) {
                            val action = VideoEditorFragmentDirections.actionVideoEditorFragmentToVideoProcessDialog(
                                templatePath, audioFile, audioOffset, false, REQUEST_KEY_PROCESS
                            )
                            setState { copy(navigateState = NavigateState.Navigate(action), requestKeyState = RequestKeyState.Setup(REQUEST_KEY_PROCESS)) }
                        }
                    }
                    // The preview reloads whatever the process result holds, because it is
                    // reloaded without reading "success".
                    REQUEST_KEY_PROCESS -> loadPreview()
                    REQUEST_KEY_REPLACE -> {
                        val isSuccess = event.result.getBoolean("success", false)
                        if (isSuccess) {
                            // The picker must return the slot model under "template" when it
                            // reports success, or the !! throws.
                            val template = event.result.getParcelable<PhotoTemplateEditorModel>("template")!!
                            cropTakenPhoto(template)
                        }
                    }
                    // After a successful pick, the cut dialog is bounded by the duration of the
                    // template's first static input. A cancelled pick clears the audio and
                    // re-renders without it.
                    REQUEST_KEY_PICK_AUDIO -> {
                        val isSuccess = event.result.getBoolean("success", false)
                        if (isSuccess) {
                            audioFile = event.result.getString("filename", "")
                            val config = File(templatePath, "python.json").bufferedReader().use { it.readText() }
                            val json = JSONObject(config)
                            val inputArr = json.getJSONArray("static_inputs")
                            val inputObj = inputArr.getJSONObject(0)
                            val inputName = inputObj.getString("name")
                            // The duration is measured on the first entry of static_inputs, whose
                            // name is resolved inside templatePath.
                            val duration = filesRepository.getMediaDuration(File(templatePath, inputName))
                            val action = VideoEditorFragmentDirections.actionVideoEditorFragmentToAudioCutDialog(
                                duration, audioFile, REQUEST_KEY_CUT_AUDIO
                            )
                            setState { copy(navigateState = NavigateState.Navigate(action), requestKeyState = RequestKeyState.Setup(REQUEST_KEY_CUT_AUDIO)) }
                        } else {
                            audioFile = ""
                            val action = VideoEditorFragmentDirections.actionVideoEditorFragmentToVideoProcessDialog(
                                templatePath, audioFile, audioOffset, false, REQUEST_KEY_PROCESS
                            )
                            setState { copy(navigateState = NavigateState.Navigate(action), requestKeyState = RequestKeyState.Setup(REQUEST_KEY_PROCESS)) }
                        }
                    }
                    // A confirmed cut stores the offset and re-renders. A cancelled cut only
                    // clears audioFile, so no process runs and the preview stays as it was.
                    REQUEST_KEY_CUT_AUDIO -> {
                        val isSuccess = event.result.getBoolean("success", false)
                        if (isSuccess) {
                            audioOffset = event.result.getLong("offset")
                            val action = VideoEditorFragmentDirections.actionVideoEditorFragmentToVideoProcessDialog(
                                templatePath, audioFile, audioOffset, false, REQUEST_KEY_PROCESS
                            )
                            setState { copy(navigateState = NavigateState.Navigate(action), requestKeyState = RequestKeyState.Setup(REQUEST_KEY_PROCESS)) }
                        } else {
                            audioFile = ""
                        }
                    }
                    // Saving starts only after the process dialog started by prepareSaveVideo
                    // reports success.
                    REQUEST_KEY_PROCESS_SAVING -> {
                        val isSuccess = event.result.getBoolean("success", false)
                        if (isSuccess) {
                            saveVideo()
                        }
                    }
                    // After a successful premium flow, the preview is rebuilt so the player gets
                    // the new hasPremium value.
                    REQUEST_KEY_PREMIUM -> {
                        val isSuccess = event.result.getBoolean("success", false)
                        if (isSuccess) {
                            loadPreview()
                        }
                    }
                }
            }
            is Event.PlayerCreated -> setState { copy(playerState = PlayerState.Idle) }
            is Event.TakePhotoResult -> {
                // Crops the captured photo into the slot remembered by takePhoto.
                if (event.taken) {
                    cropTakenPhoto(photoTemplate)
                }
                // Resetting to Idle whether or not a photo was taken stops the camera request from
                // firing again.
                setState { copy(takePhotoState = TakePhotoState.Idle) }
            }
            is Event.TakePhoto -> takePhoto(event.photo)
            is Event.SaveVideo -> prepareSaveVideo()
            is Event.MessageStateHandled -> setState { copy(messageState = MessageState.Idle) }
            is Event.PickAudio -> pickAudio()
            is Event.OnRestoreInstanceState -> {
                // Each value is restored only if its key was saved, which mirrors the conditional
                // writes in OnSaveInstanceState.
                if (event.savedInstanceState.containsKey("photo_template")) {
                    photoTemplate = event.savedInstanceState.getParcelable("photo_template")!!
                }
                if (event.savedInstanceState.containsKey("audio_offset")) {
                    audioOffset = event.savedInstanceState.getLong("audio_offset")
                }
                if (event.savedInstanceState.containsKey("audio_file")) {
                    audioFile = event.savedInstanceState.getString("audio_file")!!
                }
            }
            is Event.OnSaveInstanceState -> {
                // Reading an unset lateinit throws, so the slot is saved only after takePhoto or a
                // restore has set it.
                if (this::photoTemplate.isInitialized) {
                    event.outState.putParcelable("photo_template", photoTemplate)
                }
                if (audioFile.isNotEmpty()) {
                    event.outState.putString("audio_file", audioFile)
                }
                event.outState.putLong("audio_offset", audioOffset)
            }
            is Event.OnBackPressed -> setState { copy(backPressedState = BackPressedState.Back) }
            is Event.OnBackPressedHandled -> setState { copy(backPressedState = BackPressedState.Idle) }
            is Event.CancelCommit -> {
                val action = VideoEditorFragmentDirections.actionVideoEditorFragmentToHomeFragment()
                val interState = adsManager.interState.value
                // The interstitial is shown only when one is loaded and the user has no premium.
                // Otherwise the app goes home at once.
                if (interState is AdsManager.InterState.Ready && !premiumManager.hasPremium) {
                    // Navigate home once the interstitial ad has been closed
                    viewModelScope.launch {
                        // This collector stays active for the life of viewModelScope. Navigation
                        // home happens on a Closed emission, and showInterState is cleared at the
                        // same time.
                        adsManager.interState.collect {
                            if (it is AdsManager.InterState.Closed) {
                                setState { copy(navigateState = NavigateState.Navigate(action), showInterState = ShowInterState.Idle) }
                            }
                        }
                    }
                    setState { copy(showInterState = ShowInterState.Show(interState.interstitialAd)) }
                } else {
                    setState { copy(navigateState = NavigateState.Navigate(action)) }
                }
            }
        }
    }

    /**
     * Renders for saving, and asks for a watermark exactly when the user lacks premium. The result
     * arrives under the saving key, which calls saveVideo.
     */
    private fun prepareSaveVideo() {
        val action = VideoEditorFragmentDirections.actionVideoEditorFragmentToVideoProcessDialog(
            templatePath, audioFile, audioOffset, !premiumManager.hasPremium, REQUEST_KEY_PROCESS_SAVING
        )
        setState {
            copy(
                navigateState = NavigateState.Navigate(action),
                requestKeyState = RequestKeyState.Setup(REQUEST_KEY_PROCESS_SAVING),
            )
        }
    }

    private fun removeWatermark() {
        // The premium screen reports back under the premium key. A success there rebuilds the
        // preview.
        val action = VideoEditorFragmentDirections.actionVideoEditorFragmentToPremiumFragment(REQUEST_KEY_PREMIUM)
        setState { copy(navigateState = NavigateState.Navigate(action)) }
    }

    /**
     * Runs on the IO dispatcher because it copies the rendered file. The Loading state is
     * published before any work, so the screen can show progress.
     */
    private fun saveVideo() = viewModelScope.launch(Dispatchers.IO) {
        setState { copy(videoSaveState = VideoSaveState.Loading) }
        try {
            // Chooses the watermarked render for non-premium users, which matches the watermark
            // flag passed in prepareSaveVideo.
            val inputFile = if (!premiumManager.hasPremium) {
                File(templatePath, "output_watermarked.mp4")
            } else {
                File(templatePath, "output.mp4")
            }
            // The name is the last path segment plus a timestamp. For example, templatePath
            // ".../abc" at 12345 ms gives "abc_12345.mp4".
            val outputFilename = templatePath.substringAfterLast("/") + "_" + System.currentTimeMillis() + ".mp4"
            // The Uri returned by the repository is both the success payload and the argument for
            // the share screen.
            val uri = filesRepository.insertVideoFile(inputFile, outputFilename)
            val action = VideoEditorFragmentDirections.actionVideoEditorFragmentToShareFragment(uri)
            setState {
                copy(
                    navigateState = NavigateState.Navigate(action),
                    messageState = MessageState.ShowMessage(TextResource.fromStringId(R.string.saved)),
                    videoSaveState = VideoSaveState.Success(uri)
                )
            }
        } catch (e: Throwable) {
            // Any Throwable, including an Error, ends here. Its text becomes both the message and
            // the error, and the retry event SaveVideo runs prepareSaveVideo again, so a retry
            // renders the video anew before saving.
            setState {
                copy(
                    messageState = MessageState.ShowMessage(TextResource.fromText(e.toString())),
                    videoSaveState = VideoSaveState.Error(
                        message = TextResource.fromText(e.toString()),
                        retryEvent = Event.SaveVideo
                    )
                )
            }
        }
    }

    /**
     * Creates the cache photos directory if needed and deletes any old photo.jpg, so the picker
     * writes into an empty path. The picker returns the slot model, which goes to cropTakenPhoto.
     */
    private fun replacePhoto(photo: PhotoTemplateEditorModel) {
        val photoDir = File(cacheDir, "photos")
        if (!photoDir.exists()) {
            photoDir.mkdirs()
        }
        val photoFile = File(photoDir, "photo.jpg")
        if (photoFile.exists()) {
            photoFile.delete()
        }
        val path = photoFile.absolutePath
        val action = VideoEditorFragmentDirections.actionVideoEditorFragmentToPhotoPickerDialog(
            REQUEST_KEY_REPLACE, path, photo
        )
        setState {
            copy(
                navigateState = NavigateState.Navigate(action),
                requestKeyState = RequestKeyState.Setup(REQUEST_KEY_REPLACE)
            )
        }
    }

    private fun pickAudio() {
        val action = VideoEditorFragmentDirections.actionVideoEditorFragmentToAudioPickerDialog(
            REQUEST_KEY_PICK_AUDIO, templatePath
        )
        setState {
            copy(
                navigateState = NavigateState.Navigate(action),
                requestKeyState = RequestKeyState.Setup(REQUEST_KEY_PICK_AUDIO)
            )
        }
    }

    /**
     * Remembers the slot before the camera opens, because the capture result carries only a taken
     * flag. The old photo.jpg is deleted so a failed capture cannot leave an earlier image behind.
     */
    private fun takePhoto(photo: PhotoTemplateEditorModel) {
        photoTemplate = photo
        val photoDir = File(cacheDir, "photos")
        if (!photoDir.exists()) {
            photoDir.mkdirs()
        }
        val photoFile = File(photoDir, "photo.jpg")
        if (photoFile.exists()) {
            photoFile.delete()
        }
        setState { copy(takePhotoState = TakePhotoState.TakePhoto(photoFile)) }
    }

    /**
     * A landscape slot gets a 16:9 crop and any other slot 9:16. For example, 1920x1080 gives
     * 16:9, while a square 1000x1000 gives 9:16 because the comparison is strict.
     */
    private fun cropTakenPhoto(currentPhotoTemplate: PhotoTemplateEditorModel) {
        val ratioX: Int
        val ratioY: Int
        if (currentPhotoTemplate.originalWidth > currentPhotoTemplate.originalHeight) {
            ratioX = 16
            ratioY = 9
        } else {
            ratioX = 9
            ratioY = 16
        }
        val photoDir = File(cacheDir, "photos")
        val photoFile = File(photoDir, "photo.jpg")
        // The new photo also becomes the slot's original_<name>, so a later Crop starts from it.
        photoFile.copyTo(File(currentPhotoTemplate.originalPath), overwrite = true)
        // The crop reads the cached photo and writes the result over the slot image used by the
        // template.
        val srcPath = photoFile.absolutePath
        val dstPath = currentPhotoTemplate.path
        val action = VideoEditorFragmentDirections.actionVideoEditorFragmentToCropFragment(
            srcPath, dstPath, REQUEST_KEY_CROPPER, ratioX, ratioY
        )
        setState {
            copy(
                navigateState = NavigateState.Navigate(action),
                requestKeyState = RequestKeyState.Setup(REQUEST_KEY_CROPPER)
            )
        }
    }

    /**
     * Re-crops from originalPath, not from the already-cropped path, so repeated crops do not
     * shrink the image each time. The ratio rule is the same as in cropTakenPhoto.
     */
    private fun cropImage(photo: PhotoTemplateEditorModel) {
        val ratioX: Int
        val ratioY: Int
        if (photo.originalWidth > photo.originalHeight) {
            ratioX = 16
            ratioY = 9
        } else {
            ratioX = 9
            ratioY = 16
        }
        val srcPath = photo.originalPath
        val dstPath = photo.path
        val action = VideoEditorFragmentDirections.actionVideoEditorFragmentToCropFragment(
            srcPath, dstPath, REQUEST_KEY_CROPPER, ratioX, ratioY
        )
        setState {
            copy(
                navigateState = NavigateState.Navigate(action),
                requestKeyState = RequestKeyState.Setup(REQUEST_KEY_CROPPER)
            )
        }
    }

    /**
     * The preview always plays the unwatermarked output.mp4, and the player gets the current
     * premium flag with it.
     */
    private fun loadPreview() {
        val uri = Uri.fromFile(File(templatePath, "output.mp4"))
        setState {
            copy(playerState = PlayerState.CreatePlayer(uri, premiumManager.hasPremium))
        }
    }

    /**
     * Parses the "images" array of python.json on the IO dispatcher. Each entry's name, w and h
     * become one slot, and its array index becomes the slot's first field.
     */
    private fun loadPhotoTemplates() = viewModelScope.launch(Dispatchers.IO) {
        try {
            setState { copy(photoTemplateEditorState = PhotoTemplateEditorState.Loading) }
            val config = File(templatePath, "python.json").bufferedReader().use { it.readText() }
            val json = JSONObject(config)
            val imagesArr = json.getJSONArray("images")
            val templatesTemp = mutableListOf<PhotoTemplateEditorModel>()
            for (i in 0 until imagesArr.length()) {
                val imageObj = imagesArr.getJSONObject(i)
                val name = imageObj.getString("name")
                // For a name such as "a.jpg", path is templatePath/a.jpg and originalPath is
                // templatePath/original_a.jpg.
                val path = File(templatePath, name).absolutePath
                val originalPath = File(templatePath, "original_$name").absolutePath
                val w = imageObj.getInt("w")
                val h = imageObj.getInt("h")
                val templateItem = PhotoTemplateEditorModel(i, path, originalPath, w, h)
                templatesTemp.add(templateItem)
            }
            // The list is published once, after every entry parses.
            setState { copy(photoTemplateEditorState = PhotoTemplateEditorState.Success(templatesTemp)) }
        } catch (e: Throwable) {
            // Any read or JSON failure yields Error with the exception text, and no partial list
            // is published.
            setState { copy(photoTemplateEditorState = PhotoTemplateEditorState.Error(TextResource.fromText(e.toString()))) }
        }
    }

    /**
     * Request keys tie each navigation to its returned result. The key passed in the navigation
     * arguments must equal the branch name in OnFragmentResult, or the result is dropped.
     */
    companion object {
        private const val REQUEST_KEY_CROPPER = "cropper"
        private const val REQUEST_KEY_PROCESS = "process"
        private const val REQUEST_KEY_REPLACE = "replace"
        private const val REQUEST_KEY_PICK_AUDIO = "pick_audio"
        private const val REQUEST_KEY_CUT_AUDIO = "cut_audio"
        private const val REQUEST_KEY_PROCESS_SAVING = "process_saving"
        private const val REQUEST_KEY_PREMIUM = "premium"
    }

}
