// Stand-in for Google Mobile Ads' MobileAds (not served here): initialization finishes at once,
// reported on the main thread.
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

object MobileAds {

    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        PlaceholderAds.post { listener.onInitializationComplete(InitializationStatus()) }
    }

    /** Accepted and ignored: placeholder ads are the same on every device. */
    @Suppress("UNUSED_PARAMETER")
    fun setRequestConfiguration(requestConfiguration: RequestConfiguration) {
    }
}
