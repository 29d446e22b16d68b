/*
 * Room access for youtube_videos rows of VideoHistoryModel, keyed by the _id column; the
 * unannotated insert aborts and throws when the id already exists.
 */
package com.video.editor.vimix.data.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.video.editor.vimix.data.model.VideoHistoryModel

@Dao
interface VideosDao {

    @Query("SELECT * FROM youtube_videos")
    suspend fun getAll(): List<VideoHistoryModel>

    @Query(
        "SELECT * FROM youtube_videos"
                + " WHERE _id = :videoId"
    )
    /**
     * Returns null when no row has that id.
     */
    suspend fun get(videoId: Long): VideoHistoryModel?

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(video: VideoHistoryModel)

    /**
     * Room matches the row by primary key, so a missing row leaves the table unchanged.
     */
    @Delete
    suspend fun delete(video: VideoHistoryModel)

    @Query("DELETE FROM youtube_videos")
    suspend fun deleteAll()

    /**
     * Returns whether the id is present without loading the row.
     */
    @Query("SELECT exists(SELECT * FROM youtube_videos WHERE _id = :videoId)")
    suspend fun isExist(videoId: Long): Boolean
}
