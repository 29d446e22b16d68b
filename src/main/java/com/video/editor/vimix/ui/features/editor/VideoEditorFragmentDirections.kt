/*
 * Builds the navigation requests that lead away from the video editor screen: to crop, video
 * processing, the photo and audio pickers, audio cutting, sharing, premium and home. Each private
 * data class pairs a fixed action id with the values the caller supplied. It turns them into a
 * Bundle only when the arguments property is read, using the string keys the destination reads
 * back. Callers never build those classes directly; they go through the companion factory
 * functions, which return them typed as NavDirections. The last factory passes its arguments on to
 * MainDirections instead of building a request here.
 */
package com.video.editor.vimix.ui.features.editor

import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.video.editor.vimix.MainDirections
import com.video.editor.vimix.R
import com.video.editor.vimix.data.model.PhotoTemplateEditorModel
import java.io.Serializable

/**
 * The private constructor means this class is never instantiated; only the companion functions are
 * used.
 */
class VideoEditorFragmentDirections private constructor() {
    /**
     * Carries the source image path, the output path, a request key and an aspect ratio split into
     * two ints, such as 16 and 9 for a 16:9 crop. As a data class, two requests with equal fields
     * compare equal.
     */
    private data class ActionVideoEditorFragmentToCropFragment(
        val imagePath: String,
        val targetImagePath: String,
        val requestKey: String,
        val aspectRatioX: Int,
        val aspectRatioY: Int
    ) : NavDirections {
        override val actionId: Int = R.id.action_video_editor_fragment_to_crop_fragment

        /**
         * This is a getter, not a stored value, so each read builds a fresh Bundle and changing a
         * returned Bundle does not affect later reads. The destination looks values up by these
         * exact keys, so renaming a key here alone leaves that value missing there.
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("imagePath", this.imagePath)
                result.putString("targetImagePath", this.targetImagePath)
                result.putString("requestKey", this.requestKey)
                result.putInt("aspectRatioX", this.aspectRatioX)
                result.putInt("aspectRatioY", this.aspectRatioY)
                return result
            }
    }

    /**
     * audioOffset goes in through putLong and hasWatermark through putBoolean, so the receiving
     * side has to read each with the matching typed getter.
     */
    private data class ActionVideoEditorFragmentToVideoProcessDialog(
        val templatePath: String,
        val audioFile: String,
        val audioOffset: Long,
        val hasWatermark: Boolean,
        val requestKey: String
    ) : NavDirections {
        override val actionId: Int = R.id.action_video_editor_fragment_to_video_process_dialog

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("templatePath", this.templatePath)
                result.putString("audioFile", this.audioFile)
                result.putLong("audioOffset", this.audioOffset)
                result.putBoolean("hasWatermark", this.hasWatermark)
                result.putString("requestKey", this.requestKey)
                return result
            }
    }

    /**
     * Unlike the requests that carry only strings and numbers, this one carries a whole model
     * object, which needs the runtime type check below.
     */
    private data class ActionVideoEditorFragmentToPhotoPickerDialog(
        val requestKey: String,
        val targetPath: String,
        val photo: PhotoTemplateEditorModel
    ) : NavDirections {
        override val actionId: Int = R.id.action_video_editor_fragment_to_photo_picker_dialog

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("requestKey", this.requestKey)
                result.putString("targetPath", this.targetPath)
                // The model type is checked at runtime because a Bundle takes objects only as
                // Parcelable or Serializable. Parcelable is tried first, so a type that implements
                // both is stored as a Parcelable.
                if (Parcelable::class.java.isAssignableFrom(PhotoTemplateEditorModel::class.java)) {
                    result.putParcelable("photo", this.photo as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(PhotoTemplateEditorModel::class.java)) {
                    result.putSerializable("photo", this.photo as Serializable)
                } else {
                    // Reached only if the model implements neither interface, and it is thrown
                    // when arguments is read, not when the factory creates the request.
                    throw UnsupportedOperationException(PhotoTemplateEditorModel::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }

                return result
            }
    }

    private data class ActionVideoEditorFragmentToAudioPickerDialog(
        val requestKey: String,
        val targetPath: String
    ) : NavDirections {
        override val actionId: Int = R.id.action_video_editor_fragment_to_audio_picker_dialog

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("requestKey", this.requestKey)
                result.putString("targetPath", this.targetPath)
                return result
            }
    }

    /**
     * requiredLength is stored as a Long next to the path of the file to cut and the request key.
     */
    private data class ActionVideoEditorFragmentToAudioCutDialog(
        val requiredLength: Long,
        val inputFile: String,
        val requestKey: String
    ) : NavDirections {
        override val actionId: Int = R.id.action_video_editor_fragment_to_audio_cut_dialog

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putLong("requiredLength", this.requiredLength)
                result.putString("inputFile", this.inputFile)
                result.putString("requestKey", this.requestKey)
                return result
            }
    }

    private data class ActionVideoEditorFragmentToShareFragment(
        val uri: Uri
    ) : NavDirections {
        override val actionId: Int = R.id.action_video_editor_fragment_to_share_fragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                // android.net.Uri implements Parcelable, so this first branch is the one taken,
                // and the Serializable and exception branches never run for this type.
                if (Parcelable::class.java.isAssignableFrom(Uri::class.java)) {
                    result.putParcelable("uri", this.uri as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(Uri::class.java)) {
                    result.putSerializable("uri", this.uri as Serializable)
                } else {
                    throw UnsupportedOperationException(Uri::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }

                return result
            }
    }

    /**
     * Both fields have defaults, and the getter writes both keys even when the caller left them
     * out, so the destination always finds them.
     */
    private data class ActionVideoEditorFragmentToPremiumFragment(
        val requestKey: String = "",
        val showAdsOnClose: Boolean = false
    ) : NavDirections {
        override val actionId: Int = R.id.action_video_editor_fragment_to_premium_fragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("requestKey", this.requestKey)
                result.putBoolean("showAdsOnClose", this.showAdsOnClose)
                return result
            }
    }

    /**
     * Each function returns the matching private request typed as NavDirections, so callers depend
     * only on that interface and the argument order shown here.
     */
    companion object {
        fun actionVideoEditorFragmentToCropFragment(
            imagePath: String,
            targetImagePath: String,
            requestKey: String,
            aspectRatioX: Int,
            aspectRatioY: Int
        ): NavDirections = ActionVideoEditorFragmentToCropFragment(imagePath, targetImagePath, requestKey, aspectRatioX, aspectRatioY)

        fun actionVideoEditorFragmentToVideoProcessDialog(
            templatePath: String,
            audioFile: String,
            audioOffset: Long,
            hasWatermark: Boolean,
            requestKey: String
        ): NavDirections = ActionVideoEditorFragmentToVideoProcessDialog(templatePath, audioFile, audioOffset, hasWatermark, requestKey)

        fun actionVideoEditorFragmentToPhotoPickerDialog(
            requestKey: String,
            targetPath: String,
            photo: PhotoTemplateEditorModel
        ): NavDirections = ActionVideoEditorFragmentToPhotoPickerDialog(requestKey, targetPath, photo)

        fun actionVideoEditorFragmentToAudioPickerDialog(requestKey: String, targetPath: String): NavDirections =
            ActionVideoEditorFragmentToAudioPickerDialog(requestKey, targetPath)

        fun actionVideoEditorFragmentToAudioCutDialog(requiredLength: Long, inputFile: String, requestKey: String): NavDirections =
            ActionVideoEditorFragmentToAudioCutDialog(requiredLength, inputFile, requestKey)

        fun actionVideoEditorFragmentToShareFragment(uri: Uri): NavDirections = ActionVideoEditorFragmentToShareFragment(uri)

        /**
         * These defaults are the ones callers get when they omit arguments; the data class
         * defaults are not used on this path because both values are always passed through.
         */
        fun actionVideoEditorFragmentToPremiumFragment(requestKey: String = "", showAdsOnClose: Boolean = false): NavDirections =
            ActionVideoEditorFragmentToPremiumFragment(requestKey, showAdsOnClose)

        /**
         * Home takes no arguments, so a plain ActionOnlyNavDirections holding just the action id
         * is used instead of a dedicated class, and its arguments are an empty Bundle.
         */
        fun actionVideoEditorFragmentToHomeFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_video_editor_fragment_to_home_fragment)

        /**
         * Uses the global video-view action from MainDirections rather than an editor-specific
         * action id, so how url and preview are packed is decided there.
         */
        fun actionGlobalVideoViewFragment(url: String, preview: String): NavDirections =
            MainDirections.actionGlobalVideoViewFragment(url, preview)
    }
}
