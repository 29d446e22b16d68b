/*
 * Holds one video entry, mapped from JSON by the Moshi field names, that Android components can
 * pass to each other as a Parcelable.
 */
package com.video.editor.vimix.data.model

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
data class VideoModel(
    @Json(name = "id")
    var id: Long = 0,

    @Json(name = "title")
    var title: String = "",

    @Json(name = "category")
    var category: String = "",
    @Json(name = "video_thumb")
    var videoThumb: String = "",

    @Json(name = "video_link")
    var videoLink: String = "",

    @Json(name = "video_zip")
    var videoZip: String = "",

    ) : Parcelable {

    /**
     * These properties are declared outside the constructor, so they are left out of the parcel
     * and out of data-class equals, hashCode and copy. A restored object reads false for both.
     */
    @IgnoredOnParcel
    var isPremium: Boolean = false

    @IgnoredOnParcel
    var isNew: Boolean = false
}
