/*
 * Carries the crop screen's five arguments through navigation. toBundle stores each one under its
 * own key, and fromBundle reads them back. fromBundle throws IllegalArgumentException when any key
 * is missing or any of the three strings holds null.
 */
package com.video.editor.vimix.ui.features.crop

import android.os.Bundle
import androidx.navigation.NavArgs

data class CropFragmentArgs(
    val imagePath: String,
    val targetImagePath: String,
    val requestKey: String,
    val aspectRatioX: Int,
    val aspectRatioY: Int,
) : NavArgs {
    /**
     * These keys must match the ones fromBundle looks up, or fromBundle will reject the bundle as
     * missing that argument.
     */
    fun toBundle(): Bundle = Bundle().also {
        it.putString("imagePath", this.imagePath)
        it.putString("targetImagePath", this.targetImagePath)
        it.putString("requestKey", this.requestKey)
        it.putInt("aspectRatioX", this.aspectRatioX)
        it.putInt("aspectRatioY", this.aspectRatioY)
    }


    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CropFragmentArgs {
            // The bundle's class loader is set before any value is read from it.
            bundle.classLoader = CropFragmentArgs::class.java.classLoader
            val __imagePath : String?
            if (bundle.containsKey("imagePath")) {
                __imagePath = bundle.getString("imagePath")
                if (__imagePath == null) {
                    throw IllegalArgumentException("Argument \"imagePath\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"imagePath\" is missing and does not have an android:defaultValue")
            }
            val __targetImagePath : String?
            if (bundle.containsKey("targetImagePath")) {
                __targetImagePath = bundle.getString("targetImagePath")
                if (__targetImagePath == null) {
                    throw IllegalArgumentException("Argument \"targetImagePath\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"targetImagePath\" is missing and does not have an android:defaultValue")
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
            val __aspectRatioX : Int
            // getInt returns 0 for an absent key, so containsKey is the only way to tell a missing
            // key from a stored 0. A stored 0 passes through unchecked as an aspect ratio.
            if (bundle.containsKey("aspectRatioX")) {
                __aspectRatioX = bundle.getInt("aspectRatioX")
            } else {
                throw IllegalArgumentException("Required argument \"aspectRatioX\" is missing and does not have an android:defaultValue")
            }
            val __aspectRatioY : Int
            if (bundle.containsKey("aspectRatioY")) {
                __aspectRatioY = bundle.getInt("aspectRatioY")
            } else {
                throw IllegalArgumentException("Required argument \"aspectRatioY\" is missing and does not have an android:defaultValue")
            }
            return CropFragmentArgs(__imagePath, __targetImagePath,
                __requestKey, __aspectRatioX, __aspectRatioY)
        }
    }
}
