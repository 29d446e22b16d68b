/*
 * Parcelable notification content that can be passed between Android components; iconRes must be a
 * drawable resource id, and event may be null.
 */
package com.video.editor.vimix.data.model

import android.os.Parcelable
import androidx.annotation.DrawableRes
import kotlinx.parcelize.Parcelize

@Parcelize
data class NotificationModel(
    var text: String,
    @DrawableRes val iconRes: Int,
    val actionText: String,
    val event: String?
) : Parcelable
