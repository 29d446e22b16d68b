// Stand-in for Google Mobile Ads' AdLoadCallback (not served here): the base of the full-screen
// formats' load callbacks.
package com.google.android.gms.ads

abstract class AdLoadCallback<AdT> {
    open fun onAdLoaded(ad: AdT) {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
}
