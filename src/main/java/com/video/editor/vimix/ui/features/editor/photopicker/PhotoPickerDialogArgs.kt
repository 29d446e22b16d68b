/*
 * Carries the photo picker dialog's three navigation arguments and converts them to and from a
 * Bundle under the keys "requestKey", "targetPath" and "photo". toBundle stores both strings, then
 * stores the photo as Parcelable or Serializable, depending on which interface
 * PhotoTemplateEditorModel implements. fromBundle reads the same keys back and rejects any key
 * that is missing or mapped to null. equals and hashCode compare all three properties, so two
 * instances holding equal values are interchangeable.
 */
package com.video.editor.vimix.ui.features.editor.photopicker

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.video.editor.vimix.data.model.PhotoTemplateEditorModel
import java.io.Serializable

data class PhotoPickerDialogArgs(
    val requestKey: String,
    val targetPath: String,
    val photo: PhotoTemplateEditorModel
) : NavArgs {
    @SuppressLint("BundleMutation")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("requestKey", this.requestKey)
        result.putString("targetPath", this.targetPath)
        // The check looks at the model class, not the instance, so every call takes the same
        // branch; Parcelable wins if the model implements both interfaces.
        if (Parcelable::class.java.isAssignableFrom(PhotoTemplateEditorModel::class.java)) {
            result.putParcelable("photo", this.photo as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(PhotoTemplateEditorModel::class.java)) {
            result.putSerializable("photo", this.photo as Serializable)
        } else {
            // Reached only when the model implements neither interface, and then no bundle is
            // returned.
            throw UnsupportedOperationException(PhotoTemplateEditorModel::class.java.name
                    + " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The classes must match exactly, so an instance of a subclass is never equal to an
        // instance of this class.
        if (other == null || this::class != other::class) return false

        other as PhotoPickerDialogArgs

        if (requestKey != other.requestKey) return false
        if (targetPath != other.targetPath) return false
        if (photo != other.photo) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the hashes in the same order equals compares the fields, so equal instances
        // always hash equally.
        var result = requestKey.hashCode()
        result = 31 * result + targetPath.hashCode()
        result = 31 * result + photo.hashCode()
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PhotoPickerDialogArgs {
            // Setting this class loader lets the Bundle rebuild a Parcelable photo from the app's
            // own classes when it reads the entry.
            bundle.classLoader = PhotoPickerDialogArgs::class.java.classLoader
            // Each argument is read the same way: a missing key and a key mapped to null both
            // throw IllegalArgumentException, each with its own message.
            val __requestKey : String?
            if (bundle.containsKey("requestKey")) {
                __requestKey = bundle.getString("requestKey")
                if (__requestKey == null) {
                    throw IllegalArgumentException("Argument \"requestKey\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"requestKey\" is missing and does not have an android:defaultValue")
            }
            val __targetPath : String?
            if (bundle.containsKey("targetPath")) {
                __targetPath = bundle.getString("targetPath")
                if (__targetPath == null) {
                    throw IllegalArgumentException("Argument \"targetPath\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"targetPath\" is missing and does not have an android:defaultValue")
            }
            val __photo : PhotoTemplateEditorModel?
            if (bundle.containsKey("photo")) {
                if (Parcelable::class.java.isAssignableFrom(PhotoTemplateEditorModel::class.java) ||
                        Serializable::class.java.isAssignableFrom(PhotoTemplateEditorModel::class.java)) {
                    // The cast is to a nullable type, so a null entry reaches the explicit null
                    // check below; a value of any other type throws ClassCastException here.
                    __photo = bundle.get("photo") as PhotoTemplateEditorModel?
                } else {
                    throw UnsupportedOperationException(PhotoTemplateEditorModel::class.java.name
                            + " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__photo == null) {
                    throw IllegalArgumentException("Argument \"photo\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"photo\" is missing and does not have an android:defaultValue")
            }
            // All three locals are known to be non-null at this point, so they pass straight to
            // the non-null constructor parameters.
            return PhotoPickerDialogArgs(__requestKey, __targetPath, __photo)
        }
    }
}
