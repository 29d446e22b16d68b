/*
 * Loads and tracks Google Mobile Ads formats: interstitial, rewarded and rewarded-interstitial
 * full-screen ads, plus a native ad whose unit id can come from Firebase Remote Config. Each
 * format publishes its lifecycle through a MutableStateFlow of its own sealed state class. The
 * state moves from Idle to Load to Ready or LoadError, then the shared full-screen callback sets
 * Idle on show, Closed on dismiss, or ShowError. A dismissal posts a fresh load on the main
 * thread, so a new ad starts loading after each one closes. initCallback must run first to apply
 * the request configuration and start the first loads, and outcomes are reported to EventLogger
 * under the companion's event names.
 */
package com.video.editor.vimix.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.coroutines.flow.MutableStateFlow

class AdsManager(
    private val context: Context,
    private val logger: EventLogger,
    private val remoteConfig: FirebaseRemoteConfig
) {
    /**
     * Ready carries the loaded ad for a caller to show, and both error states carry the SDK error.
     * Any state other than Ready or Load lets loadInter start a new request.
     */
    sealed class InterState {
        object Idle : InterState()
        object Load : InterState()
        data class Ready(val interstitialAd: InterstitialAd) : InterState()
        object Closed : InterState()
        data class LoadError(val adError: LoadAdError) : InterState()
        data class ShowError(val adError: AdError) : InterState()
    }

    /**
     * Idle is also set after a successful show, so the ad already on screen is no longer offered
     * to collectors as Ready.
     */
    val interState = MutableStateFlow<InterState>(InterState.Idle)

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Attached to each interstitial in onAdLoaded, so showing, failing to show or dismissing any
     * loaded interstitial updates interState here.
     */
    private val interCallback = object : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            // The next load is posted behind the collectors that Closed resumes, so they see Closed
            // before loadInter replaces it with Load.
            interState.value = InterState.Closed
            mainHandler.post(::loadInter)
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            // No reload is started on a show failure, but ShowError is not Load or Ready, so the
            // next loadInter call requests a new ad.
            interState.value = InterState.ShowError(adError)
            logger.report(EVENT_INTER_ERROR, mapOf("code" to adError.code))
        }

        override fun onAdShowedFullScreenContent() {
            interState.value = InterState.Idle
            logger.report(EVENT_INTER_SHOW)
        }
    }

    /**
     * Same lifecycle as InterState, for RewardedAd; within this class only loadRewarded and
     * rewardedCallback write rewardedState.
     */
    sealed class RewardedState {
        object Idle : RewardedState()
        object Load : RewardedState()
        data class Ready(val rewardedAd: RewardedAd) : RewardedState()
        object Closed : RewardedState()
        data class LoadError(val adError: LoadAdError) : RewardedState()
        data class ShowError(val adError: AdError) : RewardedState()
    }

    val rewardedState = MutableStateFlow<RewardedState>(RewardedState.Idle)

    private val rewardedCallback = object : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            rewardedState.value = RewardedState.Closed
            mainHandler.post(::loadRewarded)
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            rewardedState.value = RewardedState.ShowError(adError)
            logger.report(EVENT_REWARD_ERROR, mapOf("code" to adError.code))
        }

        override fun onAdShowedFullScreenContent() {
            rewardedState.value = RewardedState.Idle
            logger.report(EVENT_REWARD_SHOW)
        }
    }

    /**
     * Same lifecycle as InterState, for RewardedInterstitialAd; within this class only
     * loadRewardedInter and rewardedInterCallback write rewardedInterState.
     */
    sealed class RewardedInterState {
        object Idle : RewardedInterState()
        object Load : RewardedInterState()
        data class Ready(val rewardedInterAd: RewardedInterstitialAd) : RewardedInterState()
        object Closed : RewardedInterState()
        data class LoadError(val adError: LoadAdError) : RewardedInterState()
        data class ShowError(val adError: AdError) : RewardedInterState()
    }

    val rewardedInterState = MutableStateFlow<RewardedInterState>(RewardedInterState.Idle)

    private val rewardedInterCallback = object : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            rewardedInterState.value = RewardedInterState.Closed
            mainHandler.post(::loadRewardedInter)
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            rewardedInterState.value = RewardedInterState.ShowError(adError)
            logger.report(EVENT_REWARD_INTER_ERROR, mapOf("code" to adError.code))
        }

        override fun onAdShowedFullScreenContent() {
            rewardedInterState.value = RewardedInterState.Idle
            logger.report(EVENT_REWARD_INTER_SHOW)
        }
    }

    /**
     * Tracks only load results; there are no Closed or ShowError states for native ads.
     */
    sealed class NativeState {
        object Idle : NativeState()
        object Load : NativeState()
        data class Ready(val nativeAd: NativeAd) : NativeState()
        data class LoadError(val adError: LoadAdError) : NativeState()
    }

    val nativeState = MutableStateFlow<NativeState>(NativeState.Idle)

    /**
     * Set to true once initCallback has started the loads, without waiting for any ad to reach
     * Ready.
     */
    val initState = MutableStateFlow(false)

    fun initCallback() {
        val testDevices = listOf("YOUR_TEST_DEVICE_ID_1", "YOUR_TEST_DEVICE_ID_2")
        // The configuration is applied before any load call, so every request built afterwards
        // uses these test device ids.
        val configuration = RequestConfiguration.Builder().setTestDeviceIds(testDevices).build()
        MobileAds.setRequestConfiguration(configuration)
        initNative()
        loadInter()
        loadRewarded()
        loadRewardedInter()
        initState.value = true
    }

    fun loadInter() {
        val value = interState.value
        // Guards against duplicate requests. For example, while a load is pending, a second call
        // from a caller and a posted dismissal reload both return here. From Idle, Closed,
        // LoadError or ShowError a new request starts.
        if (value is InterState.Ready || value is InterState.Load) return
        // Load is set before the asynchronous load call, so a call that arrives before the SDK
        // callback sees Load and returns.
        interState.value = InterState.Load
        val request = AdRequest.Builder().build()
        val unitId = "YOUR_INTERSTITIAL_AD_UNIT_ID"
        InterstitialAd.load(context, unitId, request, object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                // The failed load is not retried here; LoadError stays until a caller invokes
                // loadInter again.
                interState.value = InterState.LoadError(adError)
                logger.report(EVENT_INTER_ERROR, mapOf("code" to adError.code))
            }

            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                // The callback is attached before Ready is published, so a collector that shows
                // the ad at once still gets the show and dismiss updates.
                interstitialAd.fullScreenContentCallback = this@AdsManager.interCallback
                // Paid events are ignored.
                interstitialAd.setOnPaidEventListener {
                }
                interState.value = InterState.Ready(interstitialAd)
                logger.report(EVENT_INTER_LOAD)
            }
        })
    }

    fun loadRewarded() {
        val value = rewardedState.value
        // Same guard as loadInter: only Ready and Load skip the request.
        if (value is RewardedState.Ready || value is RewardedState.Load) return
        rewardedState.value = RewardedState.Load
        val request = AdRequest.Builder().build()
        val unitId = "YOUR_REWARDED_AD_UNIT_ID"
        RewardedAd.load(context, unitId, request, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedState.value = RewardedState.LoadError(adError)
                logger.report(EVENT_REWARD_ERROR, mapOf("code" to adError.code))
            }

            override fun onAdLoaded(rewardedAd: RewardedAd) {
                rewardedAd.fullScreenContentCallback = this@AdsManager.rewardedCallback
                // Paid events are ignored.
                rewardedAd.setOnPaidEventListener {
                }
                rewardedState.value = RewardedState.Ready(rewardedAd)
                logger.report(EVENT_REWARD_LOAD)
            }
        })
    }

    fun loadRewardedInter() {
        val value = rewardedInterState.value
        // Same guard as loadInter: only Ready and Load skip the request.
        if (value is RewardedInterState.Ready || value is RewardedInterState.Load) return
        rewardedInterState.value = RewardedInterState.Load
        val request = AdRequest.Builder().build()
        val unitId = "YOUR_REWARDED_INTERSTITIAL_AD_UNIT_ID"
        RewardedInterstitialAd.load(context, unitId, request, object : RewardedInterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedInterState.value = RewardedInterState.LoadError(adError)
                logger.report(EVENT_REWARD_INTER_ERROR, mapOf("code" to adError.code))
            }

            override fun onAdLoaded(rewardedInterAd: RewardedInterstitialAd) {
                rewardedInterAd.fullScreenContentCallback = this@AdsManager.rewardedInterCallback
                // Paid events are ignored.
                rewardedInterAd.setOnPaidEventListener {
                }
                rewardedInterState.value = RewardedInterState.Ready(rewardedInterAd)
                logger.report(EVENT_REWARD_INTER_LOAD)
            }
        })
    }

    private var nativeLoader: AdLoader? = null

    private fun initNative() {
        // getString yields an empty string when Remote Config has no value for the key, and that
        // case falls back to the built-in unit id.
        var unitId = remoteConfig.getString("native_unit_id")
        if (unitId.isEmpty()) unitId = "YOUR_NATIVE_AD_UNIT_ID"
        // With the value NONE, nativeLoader stays null, so later loadNative calls only set the
        // state and send no request.
        if (unitId == "NONE") return
        val videoOptions = VideoOptions.Builder().setStartMuted(true).build()
        val nativeAdOptions = NativeAdOptions.Builder().setVideoOptions(videoOptions).build()
        // The loader is built once and reused by every loadNative call; each ad it delivers
        // replaces whatever the state held with Ready for that new ad.
        nativeLoader = AdLoader.Builder(context, unitId)
            .forNativeAd {
                logger.report(EVENT_NATIVE_LOAD)
                nativeState.value = NativeState.Ready(it)
            }
            .withNativeAdOptions(nativeAdOptions)
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    // LoadError stays until loadNative is called again; no retry is started here.
                    nativeState.value = NativeState.LoadError(loadAdError)
                    logger.report(EVENT_NATIVE_ERROR, mapOf("code" to loadAdError.code))
                }

                override fun onAdClicked() {
                    super.onAdClicked()
                    logger.report(EVENT_NATIVE_CLICK)
                }

                override fun onAdOpened() {
                    super.onAdOpened()
                    logger.report(EVENT_NATIVE_SHOW)
                }
            })
            .build()
        loadNative()
    }

    fun loadNative() {
        // Unlike the full-screen loaders, there is no Load or Ready guard. Each call replaces any
        // Ready ad in the state with Load and sends another request on the same loader.
        nativeState.value = NativeState.Load
        nativeLoader?.loadAd(AdRequest.Builder().build())
    }

    /**
     * Event names passed to EventLogger.report. The banner names are public, so code outside this
     * class can report them.
     */
    companion object {
        private const val EVENT_INTER_LOAD = "ADS_LOAD"
        private const val EVENT_INTER_SHOW = "ADS_SHOW"
        private const val EVENT_INTER_ERROR = "ADS_ERROR"

        private const val EVENT_REWARD_LOAD = "REWARD_LOAD"
        private const val EVENT_REWARD_SHOW = "REWARD_SHOW"
        private const val EVENT_REWARD_ERROR = "REWARD_ERROR"

        private const val EVENT_REWARD_INTER_LOAD = "REWARD_INTER_LOAD"
        private const val EVENT_REWARD_INTER_SHOW = "REWARD_INTER_SHOW"
        private const val EVENT_REWARD_INTER_ERROR = "REWARD_INTER_ERROR"

        private const val EVENT_NATIVE_LOAD = "NATIVE_LOAD"
        private const val EVENT_NATIVE_SHOW = "NATIVE_SHOW"
        private const val EVENT_NATIVE_CLICK = "NATIVE_CLICK"
        private const val EVENT_NATIVE_ERROR = "NATIVE_ERROR"

        const val EVENT_BANNER_LOAD = "BANNER_LOAD"
        const val EVENT_BANNER_SHOW = "BANNER_SHOW"
        const val EVENT_BANNER_CLICK = "BANNER_CLICK"
        const val EVENT_BANNER_ERROR = "BANNER_ERROR"
    }
}
