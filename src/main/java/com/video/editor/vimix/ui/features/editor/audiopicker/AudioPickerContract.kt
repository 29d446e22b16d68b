/*
 * Defines the audio picker screen's contract: a State built from four separate sub-states (the
 * audio list, copying a chosen audio, playback and a pending result) and the Events the screen can
 * send. Each sub-state is its own sealed hierarchy with an Idle case, so consumers match each part
 * independently rather than one combined status.
 */
package com.video.editor.vimix.ui.features.editor.audiopicker

import android.net.Uri
import android.os.Bundle
import com.video.editor.vimix.data.model.AlbumModel
import com.video.editor.vimix.data.model.AudioModel
import com.video.editor.vimix.data.model.TextResource
import com.video.editor.vimix.ui.base.UiEvent
import com.video.editor.vimix.ui.base.UiState

class AudioPickerContract {
    data class State(
        val audiosState: AudiosState,
        val copyAudioState: CopyAudioState,
        val playAudioState: PlayAudioState,
        val setResultState: SetResultState
    ) : UiState

    sealed class Event : UiEvent {
        data class SetAlbum(val albumPosition: Int) : Event()
        data class UseAudio(val audioModel: AudioModel) : Event()
        data class OnAudioSelected(val audioModel: AudioModel) : Event()
        object UseDefaultAudio : Event()
        object AudioPlayStart : Event()
    }


    sealed class AudiosState {
        object Idle : AudiosState()
        object Loading : AudiosState()
        data class Success(
            val albums: List<AlbumModel>,
            val selectedAlbum: Int,
            val audios: List<AudioModel>
        ) : AudiosState()

        /**
         * retryEvent defaults to null, so an error built with only a message carries no Event to
         * send again.
         */
        data class Error(
            val message: TextResource,
            val retryEvent: Event? = null
        ) : AudiosState()
    }

    sealed class SetResultState {
        object Idle : SetResultState()
        /**
         * Pairs a request key with the Bundle to deliver under it.
         */
        data class SetResult(val requestKey: String, val result: Bundle) : SetResultState()
    }

    sealed class CopyAudioState {
        object Idle : CopyAudioState()
        object Loading : CopyAudioState()
        object Success : CopyAudioState()
        data class Error(
            val message: TextResource,
            val retryEvent: Event? = null
        ) : CopyAudioState()
    }

    sealed class PlayAudioState {
        object Idle : PlayAudioState()
        /**
         * Carries the Uri of the audio to play; Idle carries none.
         */
        data class Play(val uri: Uri) : PlayAudioState()
    }
}
