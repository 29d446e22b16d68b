/*
 * Reads the input file on the IO dispatcher as soon as the view model is built, then publishes its
 * bytes, file URI and required length as the audio state, or the error text if the read throws. A
 * Cut event only sets a result for requestKey, a bundle holding a success flag and the event's
 * offset, and leaves the audio state untouched.
 */
package com.video.editor.vimix.ui.features.editor.audiocut

import android.net.Uri

import androidx.core.os.bundleOf
import androidx.lifecycle.viewModelScope

import com.video.editor.vimix.data.model.TextResource
import com.video.editor.vimix.ui.base.BaseViewModel

import java.io.File

import kotlin.io.readBytes

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class AudioCutViewModel (private val inputFile: String, private val requiredLength: Long, private val requestKey: String) :
    BaseViewModel<AudioCutContract.Event, AudioCutContract.State>() {
    init {
        loadAudio()
    }

    override fun createInitialState(): AudioCutContract.State =
        AudioCutContract.State(AudioCutContract.AudioState.Idle, AudioCutContract.SetResultState.Idle)

    override fun handleEvent(event: AudioCutContract.Event) {
        when (event) {
            is AudioCutContract.Event.Cut -> setState {
                copy(
                    setResultState = AudioCutContract.SetResultState.SetResult(
                        requestKey = requestKey,
                        result = bundleOf("success" to true, "offset" to event.offset),
                    ),
                )
            }
        }
    }

    private fun loadAudio(): Job = viewModelScope.launch(Dispatchers.IO) {
        runCatching {
            val file = File(inputFile)
            // The whole file is read into memory; a missing or unreadable file throws here, and
            // runCatching turns that into the Error state.
            val array = file.readBytes()
            val uri = Uri.fromFile(file)
            setState {
                copy(audioState = AudioCutContract.AudioState.Success(uri, array, requiredLength))
            }
        }.onFailure { error ->
            setState {
                copy(audioState = AudioCutContract.AudioState.Error(TextResource.fromText(error.toString())))
            }
        }
    }
}
