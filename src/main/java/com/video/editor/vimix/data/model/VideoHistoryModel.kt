/*
 * Room row in youtube_videos storing a video id with premium and new flags. A null id lets Room
 * generate the key.
 */
package com.video.editor.vimix.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "youtube_videos")
data class VideoHistoryModel(
    @PrimaryKey(autoGenerate = true) var id: Long? = null,
    @ColumnInfo(name = "_id") val videoId: Long,
    val isPremiumVideo: Boolean,
    val isNewVideo: Boolean
)
