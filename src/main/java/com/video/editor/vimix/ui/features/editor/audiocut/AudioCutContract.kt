/*
 * Defines the events and state for the audio cut screen. State pairs the audio loading progress
 * with a separate result-delivery state, so either can change without touching the other. Cut
 * carries an offset, a failure can carry an event to send again for a retry, and SetResult pairs a
 * request key with the result Bundle.
 */
package com.video.editor.vimix.ui.features.editor.audiocut

import android.net.Uri
import android.os.Bundle

import com.video.editor.vimix.data.model.TextResource
import com.video.editor.vimix.ui.base.UiEvent
import com.video.editor.vimix.ui.base.UiState

class AudioCutContract {

    sealed class Event : UiEvent {

        data class Cut(val offset: Long) : Event()
    }

    data class State(
        val audioState: AudioState,
        val setResultState: SetResultState
    ) : UiState

    sealed class AudioState {

        object Idle : AudioState()

        object Loading : AudioState()

        data class Success(
            val file: Uri,
            val bytes: ByteArray,
            val requiredLength: Long
        ) : AudioState() {

            /**
             * Arrays compare by reference, so bytes is checked with contentEquals; requiredLength
             * is left out, so two successes that differ only there are equal.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (javaClass != other?.javaClass) return false

                other as Success

                if (file != other.file) return false
                if (!bytes.contentEquals(other.bytes)) return false

                return true
            }

            /**
             * Hashes the same two fields equals compares, keeping equal instances at equal hash
             * codes.
             */
            override fun hashCode(): Int {
                var result = file.hashCode()
                result = 31 * result + bytes.contentHashCode()
                return result
            }
        }

        data class Error(
            val message: TextResource,
            val retryEvent: Event? = null
        ) : AudioState()
    }

    sealed class SetResultState {

        object Idle : SetResultState()

        data class SetResult(
            val requestKey: String,
            val result: Bundle
        ) : SetResultState()
    }
}
