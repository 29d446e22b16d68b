/*
 * Carries the dialog's five required navigation arguments and converts them to and from a Bundle,
 * using keys equal to the property names. fromBundle throws IllegalArgumentException when any key
 * is missing, or when one of the three strings is present but null. toBundle writes every key, so
 * a round trip yields an equal object.
 */
package com.video.editor.vimix.ui.features.process

import android.os.Bundle
import androidx.navigation.NavArgs
import kotlin.jvm.JvmStatic

data class VideoProcessDialogArgs(
  val templatePath: String,
  val audioFile: String,
  val audioOffset: Long,
  val hasWatermark: Boolean,
  val requestKey: String,
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("templatePath", this.templatePath)
    result.putString("audioFile", this.audioFile)
    result.putLong("audioOffset", this.audioOffset)
    result.putBoolean("hasWatermark", this.hasWatermark)
    result.putString("requestKey", this.requestKey)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): VideoProcessDialogArgs {
      // The class loader is set before any read, so the bundle unparcels with this class's loader.
      bundle.classLoader = VideoProcessDialogArgs::class.java.classLoader
      val __templatePath : String?
      if (bundle.containsKey("templatePath")) {
        __templatePath = bundle.getString("templatePath")
        // A key mapped to null passes containsKey, so a null value is checked separately.
        if (__templatePath == null) {
          throw IllegalArgumentException("Argument \"templatePath\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"templatePath\" is missing and does not have an android:defaultValue")
      }
      val __audioFile : String?
      if (bundle.containsKey("audioFile")) {
        __audioFile = bundle.getString("audioFile")
        if (__audioFile == null) {
          throw IllegalArgumentException("Argument \"audioFile\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"audioFile\" is missing and does not have an android:defaultValue")
      }
      val __audioOffset : Long
      // For Long and Boolean, only containsKey enforces presence: without it, a bundle lacking
      // "audioOffset" would read as 0L from getLong.
      if (bundle.containsKey("audioOffset")) {
        __audioOffset = bundle.getLong("audioOffset")
      } else {
        throw IllegalArgumentException("Required argument \"audioOffset\" is missing and does not have an android:defaultValue")
      }
      val __hasWatermark : Boolean
      if (bundle.containsKey("hasWatermark")) {
        __hasWatermark = bundle.getBoolean("hasWatermark")
      } else {
        throw IllegalArgumentException("Required argument \"hasWatermark\" is missing and does not have an android:defaultValue")
      }
      val __requestKey : String?
      if (bundle.containsKey("requestKey")) {
        __requestKey = bundle.getString("requestKey")
        if (__requestKey == null) {
          throw IllegalArgumentException("Argument \"requestKey\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"requestKey\" is missing and does not have an android:defaultValue")
      }
      return VideoProcessDialogArgs(__templatePath, __audioFile, __audioOffset, __hasWatermark,
          __requestKey)
    }
  }
}
