/*
 * Reads the device's audio files from MediaStore into AudioModel records and copies a chosen track
 * into a local file. getAllAudio queries newest first and probes each track's duration. It groups
 * tracks into AlbumModel entries keyed by the last folder name, and copyAudio later streams the
 * content by the same MediaStore id.
 */
package com.video.editor.vimix.data.repository

import android.content.ContentUris
import android.content.Context
import android.media.MediaMetadataRetriever
import android.os.Build
import android.provider.MediaStore
import com.video.editor.vimix.data.model.AlbumModel
import com.video.editor.vimix.data.model.AudioModel
import com.video.editor.vimix.data.model.TextResource
import okhttp3.internal.toLongOrDefault
import java.io.File
import java.io.FileOutputStream

class AudioRepository(
    private val context: Context
) {
    fun getAllAudio(): List<AudioModel> {
        val audios = mutableListOf<AudioModel>()
        // On Q and later the folder comes from RELATIVE_PATH, while older releases give the full
        // file path in DATA, so the column read for albums depends on the SDK.
        val projection: Array<String> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) arrayOf(
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.RELATIVE_PATH,
        ) else arrayOf(
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.DATA,
        )
        val orderBy = MediaStore.Audio.Media.DATE_ADDED+" DESC"
        context.contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
            null, null, orderBy)?.use { cursor ->
            val id = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)
            val name = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)
            val data = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.RELATIVE_PATH)
            else cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)
            val albums = mutableMapOf<String, AlbumModel>()
            while (cursor.moveToNext()) {
                val audioId = cursor.getLong(id)
                val audio = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioId)
                // A new retriever is made for each row and released in finally, so it is freed
                // even when setDataSource throws. That exception still ends the whole scan.
                val retriever = MediaMetadataRetriever()
                val time = try {
                    retriever.setDataSource(context, audio)
                    // Duration metadata that is missing or not a number gives 0 milliseconds.
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrDefault(0) ?: 0
                } finally {
                    retriever.release()
                }
                // For example, RELATIVE_PATH "Music/Podcasts/" is trimmed to "Music/Podcasts" and
                // then becomes "Podcasts".
                val albumName = cursor.getString(data).trim('/').substringAfterLast("/")
                // Album ids follow first appearance in the newest-first scan: the first folder
                // seen gets 0 and the next new one gets 1. Later rows with the same name share the
                // stored instance, so the !! below cannot fail.
                if (!albums.contains(albumName)) {
                    albums[albumName] = AlbumModel(albums.size, TextResource.fromText(albumName))
                }
                audios.add(AudioModel(audioId, cursor.getString(name), time, albums[albumName]!!))
            }
        }
        return audios
    }

    fun copyAudio(
        audioId: Long,
        target: File
    ) {
        val audio = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioId)
        // If the resolver returns no stream, nothing is written and target is left untouched;
        // otherwise target is overwritten.
        context.contentResolver.openInputStream(audio)?.use { inputStream ->
            FileOutputStream(target).use { inputStream.copyTo(it) }
        }
    }
}
