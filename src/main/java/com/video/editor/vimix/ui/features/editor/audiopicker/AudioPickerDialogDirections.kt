/*
 * Gives the audio picker dialog the global navigation action to the video view fragment, passing
 * url and preview unchanged to MainDirections.
 */
package com.video.editor.vimix.ui.features.editor.audiopicker

import androidx.navigation.NavDirections
import com.video.editor.vimix.MainDirections

class AudioPickerDialogDirections private constructor() {
    companion object {
        fun actionGlobalVideoViewFragment(
            url: String,
            preview: String
        ): NavDirections = MainDirections.actionGlobalVideoViewFragment(
            url,
            preview
        )
    }
}
