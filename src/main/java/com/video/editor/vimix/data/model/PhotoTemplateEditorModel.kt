/*
 * Moves a photo's id, current path, original path and original size between Android components
 * through a Parcel. writeToParcel writes the five fields, and Creator reads them back in the same
 * order.
 */
package com.video.editor.vimix.data.model

import android.os.Parcel
import android.os.Parcelable

data class PhotoTemplateEditorModel(
    val id: Int,
    val path: String,
    val originalPath: String,
    val originalWidth: Int,
    val originalHeight: Int
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeInt(id)
        writeString(path)
        writeString(originalPath)
        writeInt(originalWidth)
        writeInt(originalHeight)
    }

    class Creator : Parcelable.Creator<PhotoTemplateEditorModel> {
        /**
         * Reads must follow the write order exactly. The non-null assertions hold because both
         * paths are non-null when written.
         */
        override fun createFromParcel(parcel: Parcel) = with(parcel) {
            PhotoTemplateEditorModel(
                id = readInt(),
                path = readString()!!,
                originalPath = readString()!!,
                originalWidth = readInt(),
                originalHeight = readInt()
            )
        }

        override fun newArray(size: Int) = arrayOfNulls<PhotoTemplateEditorModel?>(size)
    }

    companion object {
        /**
         * Android looks up a static CREATOR field, so it must be exposed as one.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<PhotoTemplateEditorModel> = Creator()
    }
}
