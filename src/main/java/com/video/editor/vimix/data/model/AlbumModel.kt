/*
 * Album identified by id, with a display name held as a TextResource.
 */
package com.video.editor.vimix.data.model

data class AlbumModel(
    val id: Int,
    val name: TextResource
)
