/*
 * Builds the NavDirections used to leave the photo picker. Each private data class pairs a
 * navigation action id with a Bundle of its arguments, and the companion factories are the only
 * way to create them, returning just the NavDirections interface. The global video view action is
 * delegated to MainDirections.
 */
package com.video.editor.vimix.ui.features.photopicker

import android.os.Bundle
import androidx.navigation.NavDirections
import com.video.editor.vimix.MainDirections
import com.video.editor.vimix.R

class PhotoPickerFragmentDirections private constructor() {
  private data class ActionPhotoPickerFragmentToVideoProcessDialog(
    val templatePath: String,
    val audioFile: String,
    val audioOffset: Long,
    val hasWatermark: Boolean,
    val requestKey: String
  ) : NavDirections {
    override val actionId: Int = R.id.action_photo_picker_fragment_to_video_process_dialog

    /**
     * Builds a fresh Bundle on each read, and the keys must match the argument names the
     * destination reads; for example, audioOffset is stored as a Long, so it has to be read back
     * with getLong.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("templatePath", this.templatePath)
        result.putString("audioFile", this.audioFile)
        result.putLong("audioOffset", this.audioOffset)
        result.putBoolean("hasWatermark", this.hasWatermark)
        result.putString("requestKey", this.requestKey)
        return result
      }
  }

  private data class ActionPhotoPickerFragmentToVideoEditorFragment(
    val templatePath: String
  ) : NavDirections {
    override val actionId: Int = R.id.action_photo_picker_fragment_to_video_editor_fragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("templatePath", this.templatePath)
        return result
      }
  }

  companion object {
    fun actionPhotoPickerFragmentToVideoProcessDialog(
      templatePath: String,
      audioFile: String,
      audioOffset: Long,
      hasWatermark: Boolean,
      requestKey: String
    ): NavDirections = ActionPhotoPickerFragmentToVideoProcessDialog(templatePath, audioFile,
        audioOffset, hasWatermark, requestKey)

    fun actionPhotoPickerFragmentToVideoEditorFragment(templatePath: String): NavDirections =
        ActionPhotoPickerFragmentToVideoEditorFragment(templatePath)

    /**
     * Forwards to MainDirections, so this screen can reach the shared video view destination by
     * passing on the url and preview strings unchanged.
     */
    fun actionGlobalVideoViewFragment(url: String, preview: String):
        NavDirections = MainDirections.actionGlobalVideoViewFragment(url,
            preview)
  }
}
