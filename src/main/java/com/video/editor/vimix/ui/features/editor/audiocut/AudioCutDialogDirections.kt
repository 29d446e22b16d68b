/*
 * Exposes the app-wide navigation action to the video view screen for this dialog by forwarding to
 * MainDirections; the private constructor leaves only the companion usable.
 */
package com.video.editor.vimix.ui.features.editor.audiocut

import androidx.navigation.NavDirections

import com.video.editor.vimix.MainDirections

public class AudioCutDialogDirections private constructor() {
  public companion object {
    public fun actionGlobalVideoViewFragment(url: String, preview: String): NavDirections =
        MainDirections.actionGlobalVideoViewFragment(url, preview)
  }
}
