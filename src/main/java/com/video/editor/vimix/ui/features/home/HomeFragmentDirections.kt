/*
 * Builds the navigation actions that lead away from the home screen. Each private data class pairs
 * a destination action id with a Bundle of arguments, and that Bundle is rebuilt on every read of
 * arguments. The companion object is the only way to create these classes, and it returns them as
 * plain NavDirections. Actions with no arguments use ActionOnlyNavDirections, and the global video
 * view action is passed on to MainDirections.
 */
package com.video.editor.vimix.ui.features.home

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.video.editor.vimix.MainDirections
import com.video.editor.vimix.R
import com.video.editor.vimix.data.model.VideoModel
import java.io.Serializable

class HomeFragmentDirections private constructor() {
  private data class ActionHomeFragmentToDownloadDialog(
    val template: VideoModel
  ) : NavDirections {
    override val actionId: Int = R.id.action_home_fragment_to_download_dialog

    override val arguments: Bundle
      @Suppress("CAST_NEVER_SUCCEEDS")
      get() {
        val result = Bundle()
        // The put method is chosen by checking the VideoModel class at runtime. Parcelable is
        // tested before Serializable, so a type that implements both is stored as Parcelable.
        if (Parcelable::class.java.isAssignableFrom(VideoModel::class.java)) {
          result.putParcelable("template", this.template as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(VideoModel::class.java)) {
          result.putSerializable("template", this.template as Serializable)
        } else {
          // If VideoModel implements neither interface, this throws on every read of arguments,
          // not when the action is created.
          throw UnsupportedOperationException(VideoModel::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  private data class ActionHomeFragmentToGiftDialog(
    val requestKey: String
  ) : NavDirections {
    override val actionId: Int = R.id.action_home_fragment_to_gift_dialog

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("requestKey", this.requestKey)
        return result
      }
  }

  /**
   * The defaults match those of the factory method, so both keys are always written to the Bundle,
   * even when the caller passes neither value.
   */
  private data class ActionHomeFragmentToPremiumFragment(
    val requestKey: String = "",
    val showAdsOnClose: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.action_home_fragment_to_premium_fragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("requestKey", this.requestKey)
        result.putBoolean("showAdsOnClose", this.showAdsOnClose)
        return result
      }
  }

  /**
   * Data class equality compares this array by reference, so two actions whose permission arrays
   * hold the same contents are still unequal.
   */
  private data class ActionHomeFragmentToPermissionsDialog(
    val requiredPermissions: kotlin.Array<String>,
    val requestKey: String
  ) : NavDirections {
    override val actionId: Int = R.id.action_home_fragment_to_permissions_dialog

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putStringArray("requiredPermissions", this.requiredPermissions)
        result.putString("requestKey", this.requestKey)
        return result
      }
  }

  companion object {
    fun actionHomeFragmentToDownloadDialog(template: VideoModel): NavDirections =
        ActionHomeFragmentToDownloadDialog(template)

    fun actionHomeFragmentToGiftDialog(requestKey: String): NavDirections =
        ActionHomeFragmentToGiftDialog(requestKey)

    fun actionHomeFragmentToPremiumFragment(requestKey: String = "", showAdsOnClose: Boolean =
        false): NavDirections = ActionHomeFragmentToPremiumFragment(requestKey, showAdsOnClose)

    fun actionHomeFragmentToPermissionsDialog(requiredPermissions: kotlin.Array<String>,
        requestKey: String): NavDirections =
        ActionHomeFragmentToPermissionsDialog(requiredPermissions, requestKey)

    fun actionHomeFragmentToMenuFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_home_fragment_to_menu_fragment)

    /**
     * Hands off to MainDirections, so the home screen offers the global video view action without
     * a class of its own.
     */
    fun actionGlobalVideoViewFragment(url: String, preview: String): NavDirections =
        MainDirections.actionGlobalVideoViewFragment(url, preview)
  }
}
