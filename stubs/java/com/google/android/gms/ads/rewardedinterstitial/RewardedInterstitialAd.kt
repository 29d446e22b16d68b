// Stand-in for Google Mobile Ads' RewardedInterstitialAd (not served here): a load succeeds with
// a placeholder ad; showing it reports shown, the reward, then dismissed, on the main thread.
package com.google.android.gms.ads.rewardedinterstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.FullScreenPlayback
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.PlaceholderAds

class RewardedInterstitialAd private constructor() {

    var fullScreenContentCallback: FullScreenContentCallback? = null

    private val playback = FullScreenPlayback { fullScreenContentCallback }

    /** Accepted and never called: placeholder ads earn nothing. */
    @Suppress("UNUSED_PARAMETER")
    fun setOnPaidEventListener(listener: OnPaidEventListener?) {
    }

    fun show(activity: Activity, onUserEarnedRewardListener: OnUserEarnedRewardListener) {
        playback.show { onUserEarnedRewardListener.onUserEarnedReward(PlaceholderAds.reward) }
    }

    companion object {
        @JvmStatic
        fun load(
            context: Context,
            adUnitId: String,
            adRequest: AdRequest,
            loadCallback: RewardedInterstitialAdLoadCallback
        ) {
            PlaceholderAds.post { loadCallback.onAdLoaded(RewardedInterstitialAd()) }
        }
    }
}
