// Stand-in for Google Mobile Ads' NativeAd (not served here): a placeholder with headline, body
// and call-to-action text, and no icon or media.
package com.google.android.gms.ads.nativead

import android.graphics.drawable.Drawable
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.MediaContent

class NativeAd internal constructor(
    val headline: String?,
    val body: String?,
    val callToAction: String?,
    private val adListener: AdListener?
) {
    val icon: Image? = null
    val mediaContent: MediaContent? = null

    /** A click on one of the ad's views, as registered through NativeAdView. */
    internal fun reportClick() {
        adListener?.onAdClicked()
        adListener?.onAdOpened()
    }

    abstract class Image {
        abstract val drawable: Drawable?
    }

    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(nativeAd: NativeAd)
    }
}
