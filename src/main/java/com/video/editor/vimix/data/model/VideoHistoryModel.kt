package com.video.editor.vimix.data.model

/**
 * id is a nullable var defaulting to null, so it can be set later.
 */
data class VideoHistoryModel(
    var id: Long? = null,
    val videoId: Long,
    val isPremiumVideo: Boolean,
    val isNewVideo: Boolean
)
