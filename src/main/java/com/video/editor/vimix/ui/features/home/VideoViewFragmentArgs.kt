/*
 * Carries the url and preview strings between a Bundle and a typed object, using the keys "url"
 * and "preview". toBundle writes both keys, so its output round-trips through fromBundle.
 * fromBundle throws IllegalArgumentException when either key is missing, or when it is present but
 * holds null.
 */
package com.video.editor.vimix.ui.features.home

import android.os.Bundle
import androidx.navigation.NavArgs
import kotlin.jvm.JvmStatic

data class VideoViewFragmentArgs(
  val url: String,
  val preview: String
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("url", this.url)
    result.putString("preview", this.preview)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): VideoViewFragmentArgs {
      // The class loader is set before any values are read from the bundle.
      bundle.classLoader = VideoViewFragmentArgs::class.java.classLoader
      val __url : String?
      if (bundle.containsKey("url")) {
        __url = bundle.getString("url")
        // A key that is present but holds null is rejected the same way as a missing key.
        if (__url == null) {
          throw IllegalArgumentException("Argument \"url\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"url\" is missing and does not have an android:defaultValue")
      }
      val __preview : String?
      if (bundle.containsKey("preview")) {
        __preview = bundle.getString("preview")
        if (__preview == null) {
          throw IllegalArgumentException("Argument \"preview\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"preview\" is missing and does not have an android:defaultValue")
      }
      return VideoViewFragmentArgs(__url, __preview)
    }
  }
}
