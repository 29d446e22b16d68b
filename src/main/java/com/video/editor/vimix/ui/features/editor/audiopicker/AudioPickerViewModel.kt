/*
 * Lets the user browse device audio grouped by album, preview a track and return a chosen track to
 * the caller as a copied file. Loading starts on construction: fetchAudio fills audios and albums,
 * and later events filter and mark those lists. Selecting a track emits a play request that
 * AudioPlayStart clears, while UseAudio copies the file into targetPath and posts a result under
 * requestKey. All outcomes reach the UI through setState on one State.
 */
package com.video.editor.vimix.ui.features.editor.audiopicker

import android.content.ContentUris
import android.provider.MediaStore
import androidx.core.os.bundleOf
import androidx.lifecycle.viewModelScope
import com.video.editor.vimix.R
import com.video.editor.vimix.data.model.AlbumModel
import com.video.editor.vimix.data.model.AudioModel
import com.video.editor.vimix.data.model.TextResource
import com.video.editor.vimix.data.repository.AudioRepository
import com.video.editor.vimix.ui.base.BaseViewModel
import com.video.editor.vimix.ui.features.editor.audiopicker.AudioPickerContract.AudiosState
import com.video.editor.vimix.ui.features.editor.audiopicker.AudioPickerContract.CopyAudioState
import com.video.editor.vimix.ui.features.editor.audiopicker.AudioPickerContract.Event
import com.video.editor.vimix.ui.features.editor.audiopicker.AudioPickerContract.PlayAudioState
import com.video.editor.vimix.ui.features.editor.audiopicker.AudioPickerContract.SetResultState
import com.video.editor.vimix.ui.features.editor.audiopicker.AudioPickerContract.State
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * targetPath is the directory copies are written into, and requestKey tags each result bundle.
 */
class AudioPickerViewModel(
    private val audioRepository: AudioRepository,
    private val targetPath: String,
    private val requestKey: String
) : BaseViewModel<Event, State>() {
    /**
     * Full track list behind every filtered view; after loading it starts with a placeholder whose
     * id and album id are -1, and OnAudioSelected rewrites its selected flags.
     */
    var audios: List<AudioModel> = listOf()
    /**
     * Album list that SetAlbum positions index into; album events expect fetchAudio to have
     * succeeded, since it is empty before that.
     */
    var albums: List<AlbumModel> = listOf()
    /**
     * Position in albums last chosen through SetAlbum, 0 (the "all" entry) until then.
     * OnAudioSelected reads it as an index into albums.
     */
    private var selectedAlbum: Int = 0
    /**
     * Every sub-state starts Idle; fetchAudio moves audiosState to Loading right after.
     */
    override fun createInitialState(): State {
        return State(
            audiosState = AudiosState.Idle,
            copyAudioState = CopyAudioState.Idle,
            playAudioState = PlayAudioState.Idle,
            setResultState = SetResultState.Idle
        )
    }

    init {
        fetchAudio()
    }

    override fun handleEvent(event: Event) {
        when (event) {
            is Event.SetAlbum -> {
                // Remembered so OnAudioSelected can rebuild the same filtered view.
                selectedAlbum = event.albumPosition
                setState {
                    copy(
                        audiosState = AudiosState.Success(
                            albums,
                            event.albumPosition,
                            // An album id of -1 stands for "all albums"
                            audios.filter {
                                // Position 0 is the "all" entry, whose id is -1.
                                albums[event.albumPosition].id == -1 || it.album.id == albums[event.albumPosition].id
                            }
                        )
                    )
                }
            }

            is Event.OnAudioSelected -> {
                // Tracks with the event's id get selected = true and all others are cleared, so
                // only that id is marked.
                audios = audios.map { it.copy(selected = it.id == event.audioModel.id) }
                // Shadows the field: the full list stays stored while only the current album's
                // tracks go to the UI.
                val audios =
                    audios.filter { albums[selectedAlbum].id == -1 || it.album.id == albums[selectedAlbum].id }
                // Builds the MediaStore content URI for the track, e.g. id 42 gives
                // EXTERNAL_CONTENT_URI with /42 appended.
                val uri = ContentUris.withAppendedId(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    event.audioModel.id
                );
                setState {
                    copy(
                        audiosState = AudiosState.Success(albums, selectedAlbum, audios),
                        playAudioState = PlayAudioState.Play(uri)
                    )
                }
            }

            is Event.AudioPlayStart -> {
                // Resetting Play once playback begins keeps the same request from being acted on
                // again by a later state emission.
                setState { copy(playAudioState = PlayAudioState.Idle) }
            }

            is Event.UseAudio -> {
                copyAudio(event.audioModel)
            }

            is Event.UseDefaultAudio -> {
                // Reports back with success false and no filename entry.
                setState {
                    copy(
                        setResultState = SetResultState.SetResult(
                            requestKey, bundleOf("success" to false)
                        )
                    )
                }
            }
        }
    }


    /**
     * Runs on the IO dispatcher; any exception from the repository is caught by runCatching and
     * becomes AudiosState.Error.
     */
    private fun fetchAudio() = viewModelScope.launch(Dispatchers.IO) {
        setState { copy(audiosState = AudiosState.Loading) }
        runCatching {
            audioRepository.getAllAudio()
        }.onSuccess { audioResult ->
            val allAudio = listOf(
                AudioModel(
                    id = -1,
                    name = "",
                    duration = 0,
                    album = AlbumModel(
                        id = -1,
                        name = TextResource.fromStringId(R.string.all),
                    ),
                )
            )
            // Stored with the placeholder in front, whereas the first Success below carries only
            // the repository list.
            audios = allAudio + audioResult
            val allAlbum = listOf(
                AlbumModel(
                    id = -1,
                    name = TextResource.fromStringId(R.string.all),
                )
            )
            // Groups tracks by album model; mutableMapOf keeps insertion order, so albums appear
            // in the order first met, and equal album models share one key.
            val albumMap = mutableMapOf<AlbumModel, MutableList<AudioModel>>()
            audioResult.forEach {
                albumMap.getOrPut(it.album) { mutableListOf() }.add(it)
            }
            // "all" is always at position 0, the album selected first.
            albums = allAlbum + albumMap.keys.toList()
            setState {
                copy(
                    audiosState = AudiosState.Success(
                        albums,
                        0,
                        audioResult
                    )
                )
            }
        }.onFailure {
            setState { copy(audiosState = AudiosState.Error(TextResource.fromText(it.toString()))) }
        }
    }

    private fun copyAudio(audioModel: AudioModel) = viewModelScope.launch(Dispatchers.IO) {
        setState { copy(copyAudioState = CopyAudioState.Loading) }
        // The copy keeps the track's name inside targetPath.
        val destinationFile = File(targetPath, audioModel.name)
        runCatching {
            audioRepository.copyAudio(audioModel.id, destinationFile)
        }.onSuccess {
            setState {
                copy(
                    setResultState = SetResultState.SetResult(
                        requestKey,
                        bundleOf("success" to true, "filename" to destinationFile.absolutePath)
                    )
                )
            }
        }.onFailure {
            // The error carries UseAudio for the same track so the UI can resend it to retry.
            setState {
                copy(
                    copyAudioState = CopyAudioState.Error(
                        TextResource.fromText(it.toString()),
                        Event.UseAudio(audioModel)
                    )
                )
            }
        }
    }
}
