/*
 * Moves the single required template argument between a DownloadDialogArgs instance and a Bundle.
 * Both directions check at runtime whether VideoModel is Parcelable or Serializable and use the
 * matching Bundle entry, throwing if it is neither. fromBundle also rejects a missing or null
 * template, so a constructed instance always holds a value.
 */
package com.video.editor.vimix.ui.features.download

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.video.editor.vimix.data.model.VideoModel
import java.io.Serializable

data class DownloadDialogArgs(
  val template: VideoModel
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    // Parcelable is tested first, so a VideoModel implementing both interfaces is stored as a
    // Parcelable.
    if (Parcelable::class.java.isAssignableFrom(VideoModel::class.java)) {
      result.putParcelable("template", this.template as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(VideoModel::class.java)) {
      result.putSerializable("template", this.template as Serializable)
    } else {
      throw UnsupportedOperationException(VideoModel::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): DownloadDialogArgs {
      // The class loader is set so the Bundle can rebuild the app's own VideoModel class when
      // unparcelling.
      bundle.classLoader = DownloadDialogArgs::class.java.classLoader
      val __template : VideoModel?
      if (bundle.containsKey("template")) {
        if (Parcelable::class.java.isAssignableFrom(VideoModel::class.java) ||
            Serializable::class.java.isAssignableFrom(VideoModel::class.java)) {
          // Bundle.get returns whichever form was stored, so one cast covers both the Parcelable
          // and Serializable paths.
          __template = bundle.get("template") as VideoModel?
        } else {
          throw UnsupportedOperationException(VideoModel::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__template == null) {
          throw IllegalArgumentException("Argument \"template\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"template\" is missing and does not have an android:defaultValue")
      }
      return DownloadDialogArgs(__template)
    }
  }
}
