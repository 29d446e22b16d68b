// Stand-in for Google Mobile Ads' InterstitialAd (not served here): a load succeeds with a
// placeholder ad; showing it reports shown, then dismissed, on the main thread.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.FullScreenPlayback
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.PlaceholderAds

class InterstitialAd private constructor() {

    var fullScreenContentCallback: FullScreenContentCallback? = null

    private val playback = FullScreenPlayback { fullScreenContentCallback }

    /** Accepted and never called: placeholder ads earn nothing. */
    @Suppress("UNUSED_PARAMETER")
    fun setOnPaidEventListener(listener: OnPaidEventListener?) {
    }

    fun show(activity: Activity) {
        playback.show()
    }

    companion object {
        @JvmStatic
        fun load(
            context: Context,
            adUnitId: String,
            adRequest: AdRequest,
            loadCallback: InterstitialAdLoadCallback
        ) {
            PlaceholderAds.post { loadCallback.onAdLoaded(InterstitialAd()) }
        }
    }
}
