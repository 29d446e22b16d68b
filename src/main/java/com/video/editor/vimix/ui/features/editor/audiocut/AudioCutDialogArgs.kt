/*
 * Holds the dialog's three navigation arguments and converts them to and from a Bundle, using keys
 * equal to the property names. toBundle writes all three values, and fromBundle reads them back
 * and checks each one, so a round trip yields an equal object. Every argument is required, and
 * there are no defaults.
 */
package com.video.editor.vimix.ui.features.editor.audiocut

import android.os.Bundle

import androidx.navigation.NavArgs

data class AudioCutDialogArgs(
    val requiredLength: Long,
    val inputFile: String,
    val requestKey: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("requiredLength", this.requiredLength)
        result.putString("inputFile", this.inputFile)
        result.putString("requestKey", this.requestKey)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): AudioCutDialogArgs {
            // The bundle's class loader is set to this class's loader before any value is read
            // from it.
            bundle.classLoader = AudioCutDialogArgs::class.java.classLoader
            val __requiredLength : Long
            // A missing key throws IllegalArgumentException instead of falling back to a default
            // value.
            if (bundle.containsKey("requiredLength")) {
                __requiredLength = bundle.getLong("requiredLength")
            } else {
                throw IllegalArgumentException("Required argument \"requiredLength\" is missing and does not have an android:defaultValue")
            }
            val __inputFile : String?
            if (bundle.containsKey("inputFile")) {
                __inputFile = bundle.getString("inputFile")
                // A key that is present but holds null is also rejected, which keeps the non-null
                // String property valid.
                if (__inputFile  == null) {
                    throw IllegalArgumentException("Argument \"inputFile\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"inputFile\" is missing and does not have an android:defaultValue")
            }
            val __requestKey : String?
            if (bundle.containsKey("requestKey")) {
                __requestKey = bundle.getString("requestKey")
                if (__requestKey  == null) {
                    throw IllegalArgumentException("Argument \"requestKey\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"requestKey\" is missing and does not have an android:defaultValue")
            }
            // Reaching this line means all three checks passed, so both strings are smart-cast to
            // non-null.
            return AudioCutDialogArgs(__requiredLength, __inputFile, __requestKey)
        }
    }
}
