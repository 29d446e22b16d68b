/*
 * Builds the navigation actions leaving the download dialog. The local action puts templatePath
 * into a Bundle under the key "templatePath" for the photo picker destination. The global video
 * view action is delegated to MainDirections.
 */
package com.video.editor.vimix.ui.features.download

import android.os.Bundle
import androidx.navigation.NavDirections
import com.video.editor.vimix.MainDirections
import com.video.editor.vimix.R

/**
 * The private constructor leaves the companion factories as the only entry points.
 */
class DownloadDialogDirections private constructor() {
  private data class ActionDownloadDialogToPhotoPickerFragment(
    val templatePath: String
  ) : NavDirections {
    override val actionId: Int get() = R.id.action_download_dialog_to_photo_picker_fragment

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("templatePath", this.templatePath)
      return result
    }
  }

  companion object {
    fun actionDownloadDialogToPhotoPickerFragment(templatePath: String): NavDirections =
        ActionDownloadDialogToPhotoPickerFragment(templatePath)

    fun actionGlobalVideoViewFragment(url: String, preview: String): NavDirections =
        MainDirections.actionGlobalVideoViewFragment(url, preview)
  }
}
