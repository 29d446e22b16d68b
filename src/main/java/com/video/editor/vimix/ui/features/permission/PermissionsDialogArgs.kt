/*
 * Holds the dialog's two navigation arguments and converts them to and from a Bundle under the
 * keys "requiredPermissions" and "requestKey". toBundle writes both fields. fromBundle reads them
 * back and throws IllegalArgumentException on a missing key or a null value, so every instance it
 * returns has a non-null array and key.
 */
package com.video.editor.vimix.ui.features.permission

import android.os.Bundle
import androidx.navigation.NavArgs

data class PermissionsDialogArgs(
    val requiredPermissions: Array<String>,
    val requestKey: String
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putStringArray("requiredPermissions", this.requiredPermissions)
        result.putString("requestKey", this.requestKey)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PermissionsDialogArgs {
            // Sets the class loader before reading, so that stored values are resolved with the
            // loader that loaded this class.
            bundle.setClassLoader(PermissionsDialogArgs::class.java.classLoader)
            val __requiredPermissions : Array<String>?
            if (bundle.containsKey("requiredPermissions")) {
                __requiredPermissions = bundle.getStringArray("requiredPermissions")
                if (__requiredPermissions == null) {
                    throw IllegalArgumentException("Argument \"requiredPermissions\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"requiredPermissions\" is missing and does not have an android:defaultValue")
            }
            val __requestKey : String?
            if (bundle.containsKey("requestKey")) {
                __requestKey = bundle.getString("requestKey")
                if (__requestKey == null) {
                    throw IllegalArgumentException("Argument \"requestKey\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"requestKey\" is missing and does not have an android:defaultValue")
            }
            // This line is reached only when both checks passed, so the nullable locals are
            // smart-cast to non-null here.
            return PermissionsDialogArgs(__requiredPermissions, __requestKey)
        }
    }
}
