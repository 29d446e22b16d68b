/*
 * Builds the navigation directions for the global action to the video view fragment, passing the
 * url and preview strings as arguments.
 */
package com.video.editor.vimix

import android.os.Bundle
import androidx.navigation.NavDirections

class MainDirections private constructor() {
  public companion object {
    public fun actionGlobalVideoViewFragment(url: String, preview: String): NavDirections =
        ActionGlobalVideoViewFragment(url, preview)
  }

  private data class ActionGlobalVideoViewFragment(
    public val url: String,
    public val preview: String
  ) : NavDirections {
    public override val actionId: Int = R.id.action_global_video_view_fragment

    /**
     * Builds a new Bundle on each read, so changing a returned bundle does not affect later reads.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("url", this.url)
        result.putString("preview", this.preview)
        return result
      }
  }
}
