// Stand-in for Google Mobile Ads' OnPaidEventListener (not served here): placeholder ads earn
// nothing, so it is never called.
package com.google.android.gms.ads

fun interface OnPaidEventListener {
    fun onPaidEvent(adValue: AdValue)
}
