/*
 * Lists device images from MediaStore as PhotoModel records grouped into folder albums, and copies
 * either a MediaStore image or a bundled raw resource into a local file. getAllPhotos follows the
 * same steps as the audio scan: newest first, with the folder taken from RELATIVE_PATH on Q and
 * later or from DATA before that. Album ids are assigned in the order each folder is first seen,
 * and both copy methods overwrite target.
 */
package com.video.editor.vimix.data.repository

import android.content.ContentResolver
import android.content.ContentUris
import android.content.res.Resources
import android.os.Build
import android.provider.MediaStore
import com.video.editor.vimix.data.model.AlbumModel
import com.video.editor.vimix.data.model.PhotoModel
import com.video.editor.vimix.data.model.TextResource
import java.io.File
import java.io.FileOutputStream

class PhotosRepository(
    private val resources: Resources,
    private val contentResolver: ContentResolver
) {

    fun getAllPhotos(): List<PhotoModel> {
        val photos = mutableListOf<PhotoModel>()
        val projection: Array<String> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.RELATIVE_PATH,
        ) else arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
        )
        val orderBy = MediaStore.Images.Media.DATE_ADDED+" DESC"
        contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
            null, null, orderBy)?.use { cursor ->
            val id = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
            val name = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)
            val data = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                cursor.getColumnIndexOrThrow(MediaStore.Images.Media.RELATIVE_PATH)
            else cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            val albums = mutableMapOf<String, AlbumModel>()
            while (cursor.moveToNext()) {
                // RELATIVE_PATH "DCIM/Camera/" becomes "Camera", and every photo with that name
                // joins one AlbumModel.
                val albumName = cursor.getString(data).trim('/').substringAfterLast("/")
                if (!albums.contains(albumName)) {
                    // albums.size is read before the insert, so ids run 0, 1, 2 in the order each
                    // folder first appears.
                    albums[albumName] = AlbumModel(albums.size, TextResource.fromText(albumName))
                }
                // The last PhotoModel argument is always false here.
                photos.add(PhotoModel(cursor.getLong(id), cursor.getString(name), albums[albumName]!!, false))
            }
        }
        return photos
    }

    fun copyImage(
        imageId: Long,
        target: File
    ) {
        val source = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId)
        // When the resolver returns a null stream the copy is skipped and target is left
        // unchanged.
        contentResolver.openInputStream(source)?.use { inputStream ->
            FileOutputStream(target).use { inputStream.copyTo(it) }
        }
    }

    fun copyRaw(
        resId: Int,
        target: File
    ) {
        // Both the raw resource stream and the target stream are closed by use, even if copying
        // fails.
        resources.openRawResource(resId).use { input -> FileOutputStream(target).use { input.copyTo(it) } }

    }
}
