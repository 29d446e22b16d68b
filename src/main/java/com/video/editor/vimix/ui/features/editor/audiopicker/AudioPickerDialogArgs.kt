/*
 * Carries the audio picker dialog's two string arguments through a navigation Bundle. toBundle
 * writes them under the keys "requestKey" and "targetPath", and fromBundle reads the same keys
 * back, so both sides must use the same key strings.
 */
package com.video.editor.vimix.ui.features.editor.audiopicker

import android.os.Bundle
import androidx.navigation.NavArgs

data class AudioPickerDialogArgs(
    val requestKey: String,
    val targetPath: String
) : NavArgs {
    fun toBundle(): Bundle = Bundle().apply {
        putString("requestKey", requestKey)
        putString("targetPath", targetPath)
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): AudioPickerDialogArgs {
            bundle.classLoader = AudioPickerDialogArgs::class.java.classLoader
            // A missing key and a key holding a null value each throw their own
            // IllegalArgumentException, so fromBundle never returns an object with a null field.
            val requestKey: String? = if (bundle.containsKey("requestKey")) {
                bundle.getString("requestKey")
            } else {
                throw IllegalArgumentException("Required argument \"requestKey\" is missing and does not have an android:defaultValue")
            }
            if (requestKey == null) {
                throw IllegalArgumentException("Argument \"requestKey\" is marked as non-null but was passed a null value.")
            }
            val targetPath: String? = if (bundle.containsKey("targetPath")) {
                bundle.getString("targetPath")
            } else {
                throw IllegalArgumentException("Required argument \"targetPath\" is missing and does not have an android:defaultValue")
            }
            if (targetPath == null) {
                throw IllegalArgumentException("Argument \"targetPath\" is marked as non-null but was passed a null value.")
            }
            return AudioPickerDialogArgs(requestKey, targetPath)
        }
    }
}
