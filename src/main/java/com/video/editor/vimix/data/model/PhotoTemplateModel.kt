/*
 * Pairs an optional photo with an id and a selection flag.
 */
package com.video.editor.vimix.data.model

data class PhotoTemplateModel(
    val id: Int,
    val photoModel: PhotoModel?,
    val checked: Boolean
)
