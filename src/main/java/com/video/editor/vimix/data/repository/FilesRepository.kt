/*
 * Publishes a finished video file to the shared MediaStore video collection and reads media
 * durations from local files. insertVideoFile creates the entry, copies the bytes through a
 * writable descriptor, and then updates the row. On Q and later the row stays pending while the
 * copy runs.
 */
package com.video.editor.vimix.data.repository

import android.content.ContentValues
import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

class FilesRepository(
    private val context: Context
) {
    fun insertVideoFile(file: File, name: String): Uri {
        val contentResolver = context.contentResolver
        val videoCollection = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        } else MediaStore.Video.Media.EXTERNAL_CONTENT_URI

        val videoContentDetails = ContentValues().apply {
            put(MediaStore.Video.Media.DISPLAY_NAME, name)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The pending flag hides the row from other apps until the copy finishes and the
                // flag is cleared below.
                put(MediaStore.Video.Media.IS_PENDING, 1)
            }
        }
        // The !! turns a refused insert into a NullPointerException.
        val videoMediaStoreUri = contentResolver.insert(videoCollection, videoContentDetails)!!
        contentResolver.openFileDescriptor(videoMediaStoreUri, "w", null)?.use { fileDescriptor ->
            val outputStream = FileOutputStream(fileDescriptor.fileDescriptor)
            FileInputStream(file).use { inputStream ->
                inputStream.copyTo(outputStream)
            }

        }
        // The values are cleared so that the update changes only IS_PENDING and does not send
        // DISPLAY_NAME again.
        videoContentDetails.clear()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            videoContentDetails.put(MediaStore.Video.Media.IS_PENDING, 0)
        }

        contentResolver.update(videoMediaStoreUri, videoContentDetails, null, null)
        return videoMediaStoreUri

    }

    fun getMediaDuration(file: File): Long {
        // A missing file, missing metadata or a value that is not a number all give 0.
        if (!file.exists()) return 0
        val metaDataSource = MediaMetadataRetriever()
        val timeString = try {
            metaDataSource.setDataSource(context, Uri.fromFile(file))
            metaDataSource.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
        } finally {
            metaDataSource.release()
        }
        return timeString?.toLongOrNull() ?: 0
    }
}
