/*
 * Rebuilds the share screen's arguments from a navigation Bundle. The class loader is set so the
 * parcelable Uri can be read, and a missing or null uri throws IllegalArgumentException.
 */
package com.video.editor.vimix.ui.features.share

import android.net.Uri
import android.os.Bundle
import androidx.navigation.NavArgs

data class ShareFragmentArgs(
    val uri: Uri
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ShareFragmentArgs {
            bundle.classLoader = ShareFragmentArgs::class.java.classLoader
            val uri = bundle.getParcelable<Uri>("uri")
                ?: throw IllegalArgumentException("Required argument \"uri\" is missing or null.")
            return ShareFragmentArgs(uri)
        }
    }
}
