// Stand-in for Google Mobile Ads' FullScreenContentCallback (not served here).
package com.google.android.gms.ads

abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    open fun onAdDismissedFullScreenContent() {}
}
