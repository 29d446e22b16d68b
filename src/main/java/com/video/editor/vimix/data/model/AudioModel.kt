/*
 * Audio entry with duration, owning album and selection flag defaulting to false.
 */
package com.video.editor.vimix.data.model

data class AudioModel(
    val id: Long,
    val name: String,
    val duration: Long,
    val album: AlbumModel,
    val selected: Boolean = false
)
