/*
 * Gives the share screen its only navigation action, to home, with no arguments; the private
 * constructor leaves just the companion factory.
 */
package com.video.editor.vimix.ui.features.share

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.video.editor.vimix.R

class ShareFragmentDirections private constructor() {
    companion object {
        fun actionShareFragmentToHomeFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_share_fragment_to_home_fragment)
    }
}
