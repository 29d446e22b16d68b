// Stand-in for Google Mobile Ads' AdValue (not served here): what a paid event would carry.
package com.google.android.gms.ads

class AdValue internal constructor(val valueMicros: Long, val currencyCode: String)
