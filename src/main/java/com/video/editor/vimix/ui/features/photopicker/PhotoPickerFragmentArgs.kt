/*
 * Carries the single required templatePath string into the photo picker screen through a Bundle
 * for the Navigation component: toBundle writes it under the key "templatePath", and fromBundle
 * reads it back and throws when it is missing or null.
 */
package com.video.editor.vimix.ui.features.photopicker

import android.os.Bundle
import androidx.navigation.NavArgs

data class PhotoPickerFragmentArgs(
    val templatePath: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("templatePath", this.templatePath)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PhotoPickerFragmentArgs {
            // Sets the class loader before any read, so the bundle unparcels its values with this
            // app's classes.
            bundle.classLoader = PhotoPickerFragmentArgs::class.java.classLoader
            val __templatePath : String?
            if (bundle.containsKey("templatePath")) {
                __templatePath = bundle.getString("templatePath")
                if (__templatePath == null) {
                    throw IllegalArgumentException("Argument \"templatePath\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"templatePath\" is missing and does not have an android:defaultValue")
            }
            return PhotoPickerFragmentArgs(__templatePath)
        }
    }
}
