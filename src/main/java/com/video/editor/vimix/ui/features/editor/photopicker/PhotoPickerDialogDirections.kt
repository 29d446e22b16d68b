/*
 * Lets the photo picker dialog open the app-wide video view screen, passing url and preview
 * unchanged to MainDirections.
 */
package com.video.editor.vimix.ui.features.editor.photopicker

import androidx.navigation.NavDirections
import com.video.editor.vimix.MainDirections

class PhotoPickerDialogDirections private constructor() {
    companion object {
        fun actionGlobalVideoViewFragment(url: String, preview: String): NavDirections =
            MainDirections.actionGlobalVideoViewFragment(url, preview)
    }
}
