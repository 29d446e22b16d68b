// Stand-in for Google Mobile Ads' MediaContent (not served here): placeholder native ads have no
// media, so nothing implements it.
package com.google.android.gms.ads

interface MediaContent
