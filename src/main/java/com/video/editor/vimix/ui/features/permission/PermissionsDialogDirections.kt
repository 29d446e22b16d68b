/*
 * Forwards navigation to the video view screen to the global action in MainDirections, passing url
 * and preview unchanged.
 */
package com.video.editor.vimix.ui.features.permission

import androidx.navigation.NavDirections
import com.video.editor.vimix.MainDirections

class PermissionsDialogDirections private constructor() {
    companion object {
        fun actionGlobalVideoViewFragment(url: String, preview: String): NavDirections =
            MainDirections.actionGlobalVideoViewFragment(url, preview)
    }
}
