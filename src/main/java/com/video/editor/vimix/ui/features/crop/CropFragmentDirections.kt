/*
 * Lets the crop screen open the global video-view destination by forwarding url and preview to
 * MainDirections.
 */
package com.video.editor.vimix.ui.features.crop

import androidx.navigation.NavDirections
import com.video.editor.vimix.MainDirections

class CropFragmentDirections private constructor() {
    companion object {
        fun actionGlobalVideoViewFragment(url: String, preview: String): NavDirections =
            MainDirections.actionGlobalVideoViewFragment(url, preview)
    }
}
