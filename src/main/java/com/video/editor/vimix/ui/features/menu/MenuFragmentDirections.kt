/*
 * Builds the navigation action from the menu to the premium screen, packing requestKey and
 * showAdsOnClose into a Bundle for the destination, and forwards the global video-view action to
 * MainDirections. The private constructor and data class leave the companion factories as the only
 * entry points.
 */
package com.video.editor.vimix.ui.features.menu

import android.os.Bundle
import androidx.navigation.NavDirections
import com.video.editor.vimix.MainDirections
import com.video.editor.vimix.R

class MenuFragmentDirections private constructor() {
  private data class ActionMenuFragmentToPremiumFragment(
    val requestKey: String = "",
    val showAdsOnClose: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.action_menu_fragment_to_premium_fragment

    /**
     * Rebuilt on each access; both keys are always written, so the destination gets an empty
     * string and false when callers omit them.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("requestKey", this.requestKey)
        result.putBoolean("showAdsOnClose", this.showAdsOnClose)
        return result
      }
  }

  companion object {
    fun actionMenuFragmentToPremiumFragment(requestKey: String = "", showAdsOnClose: Boolean =
        false): NavDirections = ActionMenuFragmentToPremiumFragment(requestKey, showAdsOnClose)

    fun actionGlobalVideoViewFragment(url: String, preview: String): NavDirections =
        MainDirections.actionGlobalVideoViewFragment(url, preview)
  }
}
