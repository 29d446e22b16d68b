/*
 * Carries the one required templatePath argument for the video editor screen to and from a Bundle
 * under the key "templatePath". toBundle writes the value, and fromBundle reads it back, throwing
 * IllegalArgumentException when the key is absent or maps to null, so a returned instance always
 * holds a non-null path.
 */
package com.video.editor.vimix.ui.features.editor

import android.os.Bundle

import androidx.navigation.NavArgs

data class VideoEditorFragmentArgs(val templatePath: String) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("templatePath", this.templatePath)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): VideoEditorFragmentArgs {
            // The class loader is set before any read so the bundle can unparcel its contents with
            // this app's classes.
            bundle.setClassLoader(VideoEditorFragmentArgs::class.java.classLoader)
            val __templatePath : String?
            if (bundle.containsKey("templatePath")) {
                __templatePath = bundle.getString("templatePath")
                if (__templatePath == null) {
                    throw IllegalArgumentException("Argument \"templatePath\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"templatePath\" is missing and does not have an android:defaultValue")
            }
            return VideoEditorFragmentArgs(__templatePath)
        }
    }
}
