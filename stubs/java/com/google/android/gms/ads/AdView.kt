// Stand-in for Google Mobile Ads' banner AdView (not served here): an empty FrameLayout usable in
// layouts; a load succeeds on the main thread, and a click on a loaded banner is reported.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class AdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var adListener: AdListener? = null

    private var loaded = false

    init {
        setOnClickListener {
            if (loaded) {
                adListener?.onAdClicked()
                adListener?.onAdOpened()
            }
        }
    }

    fun loadAd(request: AdRequest) {
        PlaceholderAds.post {
            loaded = true
            adListener?.onAdLoaded()
        }
    }
}
