// Stand-in for Google Mobile Ads' RewardedInterstitialAdLoadCallback (not served here).
package com.google.android.gms.ads.rewardedinterstitial

import com.google.android.gms.ads.AdLoadCallback

abstract class RewardedInterstitialAdLoadCallback : AdLoadCallback<RewardedInterstitialAd>()
