// Stand-in for Google Mobile Ads' LoadAdError (not served here): placeholder loads never fail,
// but callers handle the type.
package com.google.android.gms.ads

class LoadAdError(code: Int, message: String, domain: String) : AdError(code, message, domain)
