/*
 * Carries the premium screen's navigation arguments and converts them to and from a Bundle under
 * the keys "requestKey" and "showAdsOnClose". toBundle always writes both keys, and fromBundle
 * falls back to the constructor defaults for any key that is absent.
 */
package com.video.editor.vimix.ui.features.premium

import android.os.Bundle
import androidx.navigation.NavArgs

data class PremiumFragmentArgs(
  val requestKey: String = "",
  val showAdsOnClose: Boolean = false,
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("requestKey", this.requestKey)
    result.putBoolean("showAdsOnClose", this.showAdsOnClose)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): PremiumFragmentArgs {
      bundle.classLoader = PremiumFragmentArgs::class.java.classLoader
      val __requestKey : String?
      if (bundle.containsKey("requestKey")) {
        __requestKey = bundle.getString("requestKey")
        // A key that is present but holds null is rejected, so only a missing key yields the empty
        // string.
        if (__requestKey == null) {
          throw IllegalArgumentException("Argument \"requestKey\" is marked as non-null but was passed a null value.")
        }
      } else {
        __requestKey = ""
      }
      val __showAdsOnClose : Boolean
      if (bundle.containsKey("showAdsOnClose")) {
        __showAdsOnClose = bundle.getBoolean("showAdsOnClose")
      } else {
        __showAdsOnClose = false
      }
      return PremiumFragmentArgs(__requestKey, __showAdsOnClose)
    }
  }
}
