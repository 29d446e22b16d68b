/*
 * Exposes the premium screen's one navigation action, which just forwards url and preview to the
 * global video view action.
 */
package com.video.editor.vimix.ui.features.premium

import androidx.navigation.NavDirections
import com.video.editor.vimix.MainDirections

class PremiumFragmentDirections private constructor() {
  companion object {
    fun actionGlobalVideoViewFragment(url: String, preview: String): NavDirections =
        MainDirections.actionGlobalVideoViewFragment(url, preview)
  }
}
