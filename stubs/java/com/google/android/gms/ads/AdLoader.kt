// Stand-in for Google Mobile Ads' AdLoader (not served here): every load delivers a placeholder
// native ad on the main thread.
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

class AdLoader private constructor(
    private val onNativeAdLoaded: NativeAd.OnNativeAdLoadedListener?,
    private val adListener: AdListener?
) {

    /**
     * The request, the context and the ad unit id go unused, and no load fails, whereas the real
     * AdLoader fetches an ad for the ad unit and may report onAdFailedToLoad.
     */
    fun loadAd(request: AdRequest) {
        PlaceholderAds.post {
            onNativeAdLoaded?.onNativeAdLoaded(
                NativeAd(
                    headline = "Placeholder ad",
                    body = "This is where the ad's text would be.",
                    callToAction = "Learn more",
                    adListener = adListener
                )
            )
        }
    }

    class Builder(private val context: Context, private val adUnitId: String) {
        private var onNativeAdLoaded: NativeAd.OnNativeAdLoadedListener? = null
        private var adListener: AdListener? = null

        fun forNativeAd(listener: NativeAd.OnNativeAdLoadedListener): Builder =
            apply { onNativeAdLoaded = listener }

        /** Accepted and ignored: placeholder ads have no video. */
        @Suppress("UNUSED_PARAMETER")
        fun withNativeAdOptions(options: NativeAdOptions): Builder = this

        fun withAdListener(listener: AdListener): Builder = apply { adListener = listener }

        fun build(): AdLoader = AdLoader(onNativeAdLoaded, adListener)
    }
}
