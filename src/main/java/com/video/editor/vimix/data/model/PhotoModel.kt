/*
 * Photo entry with name, owning album and a checked flag that has no default.
 */
package com.video.editor.vimix.data.model

data class PhotoModel(
    val id: Long,
    val name: String,
    val album: AlbumModel,
    val checked: Boolean
)
