// Stand-in for Google Mobile Ads' NativeAdView (not served here): a FrameLayout usable in layouts
// that holds the ad's asset views; once an ad is set, a click on any of them is reported.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class NativeAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var media: MediaView? = null
    private var headline: View? = null
    private var body: View? = null
    private var callToAction: View? = null
    private var icon: View? = null

    val mediaView: MediaView?
        get() = media

    fun setMediaView(view: MediaView?) {
        media = view
    }

    fun setHeadlineView(view: View?) {
        headline = view
    }

    fun setBodyView(view: View?) {
        body = view
    }

    fun setCallToActionView(view: View?) {
        callToAction = view
    }

    fun setIconView(view: View?) {
        icon = view
    }

    fun setNativeAd(nativeAd: NativeAd) {
        listOfNotNull(media, headline, body, callToAction, icon).forEach {
            it.setOnClickListener { nativeAd.reportClick() }
        }
    }
}
