/*
 * Hosts the navigation graph as the main screen: on creation it registers back handling,
 * initialises the premium state, schedules the next alarm and records the launch time. Each resume
 * compares the time elapsed since that launch and, for users without premium, restarts from the
 * splash screen once an hour has passed.
 */
package com.video.editor.vimix.ui.features.main

import android.content.Intent
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.findNavController
import com.video.editor.vimix.R
import com.video.editor.vimix.ui.features.splash.SplashActivity
import com.video.editor.vimix.utils.AlarmManager
import com.video.editor.vimix.utils.PremiumManager
import org.koin.android.ext.android.inject

class MainActivity : AppCompatActivity(R.layout.activity_main) {

    companion object {
        private const val ALARM_DELAY = 6
        /**
         * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
         */
        private const val RESET_APP_INTERVAL = 60 * 60 * 1000L
    }

    private val premiumManager by inject<PremiumManager>()
    private val alarmManager by inject<AlarmManager>()

    private val onBackPressedCallback = object : OnBackPressedCallback(true) {

        override fun handleOnBackPressed() {
            // popBackStack returns false when nothing could be popped, so isFinish is true only at
            // the root destination.
            val isFinish = findNavController(R.id.nav_host_fragment).popBackStack().not()
            if (isFinish) {
                finishAfterTransition()
            }
        }
    }

    private var launchTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        onBackPressedDispatcher.addCallback(this@MainActivity, onBackPressedCallback)

        premiumManager.init(this)

        checkNotificationWorker()
        // Recorded in onCreate, so the first onResume sees a delta close to zero and never resets.
        launchTime = System.currentTimeMillis()
    }

    private fun checkNotificationWorker() {
        alarmManager.setNext(ALARM_DELAY)
    }

    private fun checkForReset() {
        val timeDelta = System.currentTimeMillis() - launchTime
        // Example: resuming 3,700,000 ms after launch without premium exceeds 3,600,000, so the
        // splash screen starts and this activity finishes; with premium, elapsed time is ignored.
        if (premiumManager.hasPremium.not() && timeDelta > RESET_APP_INTERVAL) {
            startActivity(Intent(this, SplashActivity::class.java))
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        checkForReset()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Counterpart of premiumManager.init in onCreate.
        premiumManager.cancelJobs()
    }
}
