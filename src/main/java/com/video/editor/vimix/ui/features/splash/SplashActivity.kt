/*
 * Plays a bundled splash video and, once it ends, waits for the remote config fetch before opening
 * the main screen. Premium users go straight there; everyone else first waits, up to a deadline,
 * for an interstitial ad and sees it if it becomes ready. The ads SDK init callback records the
 * time that deadline is counted from. Notification extras on the launching or a later intent are
 * logged as events, and a campaign click is also sent to a remote repository in the background.
 */
package com.video.editor.vimix.ui.features.splash

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.gms.ads.MobileAds
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.video.editor.vimix.data.repository.RemoteRepository
import com.video.editor.vimix.databinding.ActivitySplashBinding
import com.video.editor.vimix.ui.features.main.MainActivity
import com.video.editor.vimix.utils.AdsManager
import com.video.editor.vimix.utils.EventLogger
import com.video.editor.vimix.utils.PremiumManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class SplashActivity : AppCompatActivity() {
    companion object {
        const val EXTRA_CAMPAIGN_ID = "campaignId"
        const val EXTRA_EVENT = "event"

        private const val EVENT_CLICK = "notif_firebase_click"
        private const val EVENT_SERVER_CLICK_ERROR = "error_notif_server_show"
        private const val EVENT_EXTRA_CAMPAIGN_ID = "campaignId"

        /**
         * Total time in milliseconds allowed for the interstitial to become ready, counted from
         * ads SDK initialization rather than from when showInter starts waiting.
         */
        private const val MAX_AD_REQUEST_TIME = 10000L
    }

    lateinit var binding: ActivitySplashBinding
    private val logger: EventLogger by inject()
    internal val remoteConfig: FirebaseRemoteConfig by inject()
    private val remoteRepository: RemoteRepository by inject()
    internal val adsManager: AdsManager by inject()
    internal val premiumManager: PremiumManager by inject()
    private lateinit var player: SimpleExoPlayer

    /**
     * Set only when MobileAds finishes initializing. While it is still 0, the deadline in
     * showInter is already in the past, so the app starts without waiting for an ad.
     */
    private var startRequestTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)

        MobileAds.initialize(this) {
            startRequestTime = System.currentTimeMillis()
            adsManager.initCallback()
        }
        setupUI()
        // Handles the launching intent through onNewIntent, so its extras are processed exactly
        // like those of later intents.
        onNewIntent(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent?.hasExtra(EXTRA_CAMPAIGN_ID) == true) {
            val campaignId = intent.getStringExtra(EXTRA_CAMPAIGN_ID)
            notifyClick(campaignId.orEmpty())
        }
        if (intent?.hasExtra(EXTRA_EVENT) == true) {
            logger.report(intent.getStringExtra(EXTRA_EVENT)!!)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The splash video's player goes with the screen, whether it finished or is recreated.
        player.release()
    }


    private fun notifyClick(campaignId: String) {
        lifecycleScope.launch(Dispatchers.IO) {
            logger.report(EVENT_CLICK, mapOf(EVENT_EXTRA_CAMPAIGN_ID to campaignId))
            // Any exception from the repository call counts as a failure; it is logged as a
            // separate event and is not rethrown.
            val error = runCatching { remoteRepository.notifyClick(campaignId) }.isFailure
            if (error) {
                logger.report(
                    EVENT_SERVER_CLICK_ERROR,
                    mapOf(EVENT_EXTRA_CAMPAIGN_ID to campaignId)
                )
            }
        }
    }

    internal fun showInter() {
        // This works out to startRequestTime plus MAX_AD_REQUEST_TIME. For example, if init
        // finished at 1000 and this runs at 4000, mustEnd is 4000 + (10000 - 3000) = 11000,
        // leaving 7000 ms of waiting.
        val mustEnd = System.currentTimeMillis() + (MAX_AD_REQUEST_TIME - (System.currentTimeMillis() - startRequestTime))
        lifecycleScope.launch {
            // Polls every 500 ms until the ad is ready or the deadline passes, whichever comes
            // first.
            while (adsManager.interState.value !is AdsManager.InterState.Ready && System.currentTimeMillis() < mustEnd) {
                delay(500)
            }
            val interState = adsManager.interState.value
            if (interState is AdsManager.InterState.Ready) {
                // Shows the ad, then keeps watching the ad state until it reports Closed. cancel()
                // ends this collecting coroutine after startApp, so a later Closed value cannot
                // start the main screen a second time.
                lifecycleScope.launch {
                    interState.interstitialAd.show(this@SplashActivity)
                    adsManager.interState.collect { state ->
                        if (state is AdsManager.InterState.Closed) {
                            startApp()
                            cancel()
                        }
                    }
                }
            } else {
                startApp()
            }
        }
    }

    /**
     * Calling finish removes the splash from the back stack, so pressing back in MainActivity does
     * not return here.
     */
    internal fun startApp() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    private fun setupUI() {
        player = SimpleExoPlayer.Builder(this).build()
        binding.player.player = player
        val item = MediaItem.fromUri(Uri.parse("asset:///splash.mp4"))
        player.setMediaItem(item)
        player.prepare()
        player.playWhenReady = true
        player.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                super.onPlaybackStateChanged(playbackState)
                // Only the end of playback moves startup forward. The progress indicator covers
                // the time spent on the config fetch and any ad wait.
                if (playbackState == Player.STATE_ENDED) {
                    binding.progress.visibility = View.VISIBLE
                    lifecycleScope.launch {
                        // Waits for the remote config fetch; a failed fetch does not stop startup
                        suspendCoroutine<Boolean> { continuation ->
                            remoteConfig.fetchAndActivate().addOnCompleteListener {
                                continuation.resume(it.isSuccessful)
                            }
                        }
                        // Premium users skip the ad wait entirely.
                        if (premiumManager.hasPremium) {
                            startApp()
                        } else {
                            showInter()
                        }
                    }
                }
            }
        })
    }
}
