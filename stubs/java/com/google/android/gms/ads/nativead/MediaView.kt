// Stand-in for Google Mobile Ads' native MediaView (not served here): an empty FrameLayout usable
// in layouts.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.gms.ads.MediaContent

class MediaView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /** Accepted and ignored: placeholder ads have no media to play. */
    @Suppress("UNUSED_PARAMETER")
    fun setMediaContent(mediaContent: MediaContent?) {
    }
}
