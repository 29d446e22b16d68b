/*
 * Forwards to the global action in MainDirections, building navigation to the video viewer from a
 * url and a preview.
 */
package com.video.editor.vimix.ui.features.home

import androidx.navigation.NavDirections
import com.video.editor.vimix.MainDirections

class VideoViewFragmentDirections private constructor() {

  companion object {
    fun actionGlobalVideoViewFragment(url: String, preview: String): NavDirections = MainDirections.actionGlobalVideoViewFragment(url,
            preview)
  }
}
