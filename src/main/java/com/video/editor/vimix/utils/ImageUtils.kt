/*
 * Writes a JPEG of exactly width by height pixels from an image file, on the IO dispatcher. It
 * reads the EXIF orientation, decodes the bitmap and rotates it upright for 90, 180 or 270
 * degrees, then scales and center-crops it with ThumbnailUtils and saves it at quality 100 over
 * dst.
 */
package com.video.editor.vimix.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ThumbnailUtils

import androidx.exifinterface.media.ExifInterface

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

import kotlin.io.use

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ImageUtils {
    suspend fun cropImageFile(src: File, dst: File, width: Int, height: Int) =
        withContext(Dispatchers.IO) {
            val ei = ExifInterface(src)
            val orientation: Int = ei.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )
            val rotationAngle = when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                else -> 0f
            }
            var bitmap = FileInputStream(src).use { BitmapFactory.decodeStream(it) }
            val matrix = Matrix()
            // Only an undefined orientation skips this step; normal and mirrored tags still pass
            // through createBitmap with a rotation of 0.
            if (orientation != ExifInterface.ORIENTATION_UNDEFINED) {
                matrix.preRotate(rotationAngle)
                bitmap = Bitmap.createBitmap(
                    bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true
                )
            }
            // OPTIONS_RECYCLE_INPUT recycles the rotated bitmap once the thumbnail is made.
            val ratioBitmap = ThumbnailUtils.extractThumbnail(
                bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT
            )

            if (!dst.exists()) dst.createNewFile()
            FileOutputStream(dst).use {
                ratioBitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
            }
        }
}
