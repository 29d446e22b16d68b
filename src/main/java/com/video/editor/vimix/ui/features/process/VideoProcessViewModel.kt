/*
 * Renders a video from a template folder with FFmpeg. It reads the folder's python.json, turns its
 * image, input and filter arrays into one FFmpeg argument list, and encodes the result to
 * temp.mp4. When that pass succeeds, either an audio track is muxed over temp.mp4 or the file is
 * copied unchanged into the final output, and a result carrying requestKey is posted. Rendering
 * starts when the ViewModel is built and again on each StartProcess event, and every Error state
 * offers StartProcess as its retry. For users without premium, a native ad is loaded once ads are
 * initialised and then placed into state.
 */
package com.video.editor.vimix.ui.features.process

import androidx.core.os.bundleOf
import androidx.lifecycle.viewModelScope
import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.FFmpeg
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.video.editor.vimix.R
import com.video.editor.vimix.data.model.TextResource
import com.video.editor.vimix.data.repository.FilesRepository
import com.video.editor.vimix.ui.base.BaseViewModel
import com.video.editor.vimix.utils.AdsManager
import com.video.editor.vimix.utils.PremiumManager
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import org.json.JSONObject

class VideoProcessViewModel(
    private val templatePath: String,
    private val audioFile: String,
    private val audioOffset: Long,
    private val hasWatermark: Boolean,
    private val requestKey: String,
    private val filesRepository: FilesRepository,
    private val adsManager: AdsManager,
    private val remoteConfig: FirebaseRemoteConfig,
    premiumManager: PremiumManager
) :
    BaseViewModel<VideoProcessContract.Event, VideoProcessContract.State>() {

    /**
     * The gif is added as the last FFmpeg input when hasWatermark is false, and the png when it is
     * true; temp.mp4 holds the first pass before audio is added or the file is copied.
     */
    private var watermarkFile = File(templatePath, "watermark.gif")
    private var watermarkOnFile = File(templatePath, "watermark.png")
    private var tempVideoFile = File(templatePath, "temp.mp4")
    /**
     * Watermarked and plain renders go to different files inside templatePath, and both setupAudio
     * and copyTempFile write to this name.
     */
    private val outputFile = if (hasWatermark) "output_watermarked.mp4" else "output.mp4"

    /**
     * All three sub-states start Idle; nativeState changes only when an ad reports Ready.
     */
    override fun createInitialState(): VideoProcessContract.State {
        return VideoProcessContract.State(
            VideoProcessContract.ProcessState.Idle,
            VideoProcessContract.SetResultState.Idle,
            VideoProcessContract.NativeState.Idle
        )
    }

    /**
     * Events other than the two handled here are ignored.
     */
    override fun handleEvent(event: VideoProcessContract.Event) {
        when (event) {
            is VideoProcessContract.Event.StartProcess -> startProcess()
            is VideoProcessContract.Event.ResetState -> {
                // Stops the FFmpeg execution in progress before both states go back to Idle.
                FFmpeg.cancel()
                setState {
                    copy(
                        processState = VideoProcessContract.ProcessState.Idle,
                        setResultState = VideoProcessContract.SetResultState.Idle
                    )
                }
            }

            else -> Unit
        }
    }

    /**
     * Kotlin runs initialisers in declaration order, and the file fields are declared above this
     * block, so they are already set when startProcess reads them.
     */
    init {
        startProcess()
        if (!premiumManager.hasPremium) {
            viewModelScope.launch {
                // The inner collect runs inside this block, so later initState values are handled
                // only after the nativeState collection ends.
                adsManager.initState.collect { hasInit ->
                    if (hasInit) {
                        adsManager.loadNative()

                        adsManager.nativeState.collect { state ->
                            if (state is AdsManager.NativeState.Ready) {
                                // The remote config flag native_button is passed along with the ad
                                // in the Show state.
                                setState {
                                    copy(
                                        nativeState = VideoProcessContract.NativeState.Show(
                                            state.nativeAd,
                                            remoteConfig.getBoolean("native_button")
                                        )
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Runs on the IO dispatcher because it reads python.json and queries the media duration; any
     * exception thrown while the command is built or launched becomes an Error state.
     */
    private fun startProcess() = viewModelScope.launch(Dispatchers.IO) {
        // Template strings hold braced tokens for FFmpeg filter words, so {pythono}_w becomes
        // overlay_w; only the m, r and d arrays go through this substitution.
        val replacePlaceholders = { value: String ->
            value
                .replace("{pythoncomplex}", "filter_complex")
                .replace("{pythonmerge}", "alphamerge")
                .replace("{pythono}", "overlay")
                .replace("{pythonz}", "zoom")
                .replace("{pythonf}", "fade")
        }
        runCatching {
            // Moves the watermark from a fixed top-left position to one anchored at the bottom
            // right. After the placeholder pass, x=30:y=30 reads
            // x=(main_w-overlay_w-30):y=(main_h-overlay_h-30), which is 30 pixels in from the
            // right and bottom edges. The rewrite only takes effect where the text sits inside m,
            // r or d, since only those arrays are substituted.
            val dataText = File(templatePath, "python.json").bufferedReader().use { it.readText() }
                .replace("x=30:y=30", "x=(main_w-{pythono}_w-$WATERMARK_X):y=(main_h-{pythono}_h-$WATERMARK_Y)")
            val jsonData = JSONObject(dataText)

            // FFmpeg numbers inputs in the order they are added: images first, then static inputs,
            // then the watermark. The filter strings in the JSON must refer to inputs by these
            // positions.
            val commands = mutableListOf<String>()
            // getJSONArray throws when a key is missing, and the exception lands in onFailure
            // below.
            val images = jsonData.getJSONArray("images")
            for (i in 0 until images.length()) {
                val imageObj = images.getJSONObject(i)
                val prefix = imageObj.getJSONArray("prefix")
                for (j in 0 until prefix.length()) {
                    commands.add(prefix.getString(j))
                }
                File(templatePath, imageObj.getString("name")).let {
                    commands.add(it.absolutePath)
                }
            }
            val staticInputs = jsonData.getJSONArray("static_inputs")
            for (i in 0 until staticInputs.length()) {
                val prefix = staticInputs.getJSONObject(i).getJSONArray("prefix")
                for (j in 0 until prefix.length()) {
                    commands.add(prefix.getString(j))
                }
                // Unlike the image paths, this path is joined as text with a slash.
                commands.add("${templatePath}/" + staticInputs.getJSONObject(i).getString("name"))
            }
            commands.add("-i")
            commands.add(if (!hasWatermark) watermarkFile.absolutePath else watermarkOnFile.absolutePath)
            val m = jsonData.getJSONArray("m")
            if (m.length() != 0) {
                for (i in 0 until m.length()) {
                    commands.add(replacePlaceholders(m.getString(i)))
                }
            }
            val r = jsonData.getJSONArray("r")
            if (r.length() != 0) {
                for (i in 0 until r.length()) {
                    commands.add(replacePlaceholders(r.getString(i)))
                }
            }
            val d = jsonData.getJSONArray("d")
            if (d.length() != 0) {
                for (i in 0 until d.length()) {
                    commands.add(replacePlaceholders(d.getString(i)))
                }
            }
            // Output options come last: the fastest preset, and -y so that a temp.mp4 left by an
            // earlier run is overwritten.
            commands.add("-preset")
            commands.add("ultrafast")
            commands.add("-y")
            commands.add(tempVideoFile.absolutePath)
            // The first static input sets the timeline length used for progress; an empty
            // static_inputs array throws here.
            val file = File(templatePath, staticInputs.getJSONObject(0).getString("name"))
            val duration = filesRepository.getMediaDuration(file)
            // The statistics callback is global to the library, so each run replaces it. Loading
            // pairs the encoder's current time with this duration.
            Config.enableStatisticsCallback {
                setState {
                    copy(
                        processState = VideoProcessContract.ProcessState.Loading(it.time, duration.toInt()),
                    )
                }
            }
            // This callback fires after encoding ends, outside runCatching, so the follow-up steps
            // catch their own exceptions.
            FFmpeg.executeAsync(commands.toTypedArray()) { _, returnCode ->
                if (returnCode == Config.RETURN_CODE_SUCCESS) {
                    // With an empty audioFile, the temp video is copied unchanged to the output.
                    if (audioFile.isNotEmpty()) setupAudio(audioFile)
                    else copyTempFile()
                } else
                    setState {
                        copy(
                            processState = VideoProcessContract.ProcessState.Error(
                                TextResource.fromStringId(R.string.failed),
                                VideoProcessContract.Event.StartProcess
                            )
                        )
                    }
            }
        }.onFailure { exception ->
            setState {
                copy(
                    processState = VideoProcessContract.ProcessState.Error(
                        TextResource.fromText(exception.toString()),
                        VideoProcessContract.Event.StartProcess
                    )
                )
            }
        }
    }

    /**
     * Second FFmpeg pass: copies the video stream from temp.mp4 without re-encoding, takes the
     * first stream of the audio file as sound, and cuts the result to the shorter of the two.
     */
    private fun setupAudio(audioFile: String) {
        runCatching {
            // audioOffset is integer-divided by 1000, so 2500 becomes -ss 2. Because it is placed
            // before the audio -i, it seeks within that input only.
            val commands = mutableListOf(
                "-i", tempVideoFile.absolutePath,
                "-ss", (audioOffset / 1000).toString(),
                "-i", audioFile,
                "-c:v", "copy",
                "-map", "0:v:0",
                "-map", "1:0",
                "-shortest",
                // -y overwrites the output of an earlier render instead of failing on it.
                "-y",
                File(templatePath, outputFile).absolutePath
            )
            // Success posts the result under requestKey; failure shows an Error whose retry reruns
            // the whole render from startProcess.
            FFmpeg.executeAsync(commands.toTypedArray()) { executionId, returnCode ->
                if (returnCode == Config.RETURN_CODE_SUCCESS)
                    setState {
                        copy(
                            setResultState = VideoProcessContract.SetResultState.SetResult(
                                requestKey,
                                bundleOf("success" to true)
                            )
                        )
                    }
                else
                    setState {
                        copy(
                            processState = VideoProcessContract.ProcessState.Error(
                                TextResource.fromStringId(R.string.failed),
                                VideoProcessContract.Event.StartProcess
                            )
                        )
                    }
            }
        }.onFailure { exception ->
            setState {
                copy(
                    processState = VideoProcessContract.ProcessState.Error(
                        TextResource.fromText(exception.toString()),
                        VideoProcessContract.Event.StartProcess
                    )
                )
            }
        }
    }

    /**
     * The overwrite flag is true because copyTo otherwise throws FileAlreadyExistsException when
     * the output from an earlier run already exists.
     */
    private fun copyTempFile() {
        runCatching {
            tempVideoFile.copyTo(File(templatePath, outputFile), true)
        }.onSuccess {
            setState {
                copy(
                    setResultState = VideoProcessContract.SetResultState.SetResult(
                        requestKey,
                        bundleOf("success" to true)
                    )
                )
            }

        }.onFailure { exception ->
            setState {
                copy(
                    processState = VideoProcessContract.ProcessState.Error(
                        TextResource.fromText(exception.toString()),
                        VideoProcessContract.Event.StartProcess
                    )
                )
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // The global callback set in startProcess no longer reports to this ViewModel.
        Config.enableStatisticsCallback(null)
    }

    companion object {
        /**
         * Pixel offsets of the watermark from the right and bottom edges, inserted into the
         * overlay position in startProcess.
         */
        private const val WATERMARK_X = 30
        private const val WATERMARK_Y = 30
    }
}
