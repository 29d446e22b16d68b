/*
 * Exposes the dialog's only navigation action, a move to the video view screen, by delegating to
 * MainDirections.
 */
package com.video.editor.vimix.ui.features.process

import androidx.navigation.NavDirections
import com.video.editor.vimix.MainDirections

class VideoProcessDialogDirections private constructor() {
  companion object {
    fun actionGlobalVideoViewFragment(
      url: String,
      preview: String,
    ): NavDirections = MainDirections.actionGlobalVideoViewFragment(url, preview)
  }
}
