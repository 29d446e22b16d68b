/*
 * Carries the gift dialog's single navigation argument, requestKey, and converts it to and from a
 * Bundle under the key "requestKey".
 */
package com.video.editor.vimix.ui.features.gift

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.navigation.NavArgs

data class GiftDialogArgs(
    val requestKey: String
) : NavArgs {
    @SuppressLint("BundleMutation")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("requestKey", this.requestKey)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): GiftDialogArgs {
            // Sets the class loader before reading, as the other argument classes do.
            bundle.classLoader = GiftDialogArgs::class.java.classLoader
            // A missing key and a key mapped to null both throw IllegalArgumentException, each
            // with its own message, so the result always holds a non-null key.
            val __requestKey : String?
            if (bundle.containsKey("requestKey")) {
                __requestKey = bundle.getString("requestKey")
                if (__requestKey == null) {
                    throw IllegalArgumentException("Argument \"requestKey\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"requestKey\" is missing and does not have an android:defaultValue")
            }
            return GiftDialogArgs(__requestKey)
        }
    }
}
