// Stand-in helper for Google Mobile Ads (not served here): posts ad events to the main thread and
// plays placeholder full-screen ads.
package com.google.android.gms.ads

import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.rewarded.RewardItem

internal object PlaceholderAds {

    const val DOMAIN = "com.google.android.gms.ads"

    private val mainHandler = Handler(Looper.getMainLooper())

    val reward = object : RewardItem {
        override val amount: Int = 1
        override val type: String = "reward"
    }

    fun post(block: () -> Unit) {
        mainHandler.post(block)
    }
}

/**
 * Shows a placeholder full-screen ad once: shown, then the reward when there is one, then
 * dismissed, each as its own main-thread message. A second show fails, as with a real ad.
 */
internal class FullScreenPlayback(private val callback: () -> FullScreenContentCallback?) {

    private var shown = false

    fun show(onReward: (() -> Unit)? = null) {
        if (shown) {
            val error = AdError(ERROR_ALREADY_SHOWN, "The ad has already been shown.", PlaceholderAds.DOMAIN)
            PlaceholderAds.post { callback()?.onAdFailedToShowFullScreenContent(error) }
            return
        }
        shown = true
        PlaceholderAds.post { callback()?.onAdShowedFullScreenContent() }
        if (onReward != null) PlaceholderAds.post(onReward)
        PlaceholderAds.post { callback()?.onAdDismissedFullScreenContent() }
    }

    private companion object {
        const val ERROR_ALREADY_SHOWN = 1
    }
}
