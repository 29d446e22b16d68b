/*
 * Initializes the application process, but only when this process's name can be found: the main
 * process (name equal to the package) activates analytics and session recording, starts Koin with
 * MODULES and registers the screen lock receiver. Any other named process only gets a WebView data
 * directory suffix. The class also supplies WorkManager's configuration.
 */
package com.video.editor.vimix

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Process
import android.util.Log
import android.webkit.WebView
import androidx.work.Configuration
import com.video.editor.vimix.di.MODULES
import com.video.editor.vimix.services.ScreenLockReceiver
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig
import org.koin.android.ext.koin.androidContext
import org.koin.core.KoinExperimentalAPI
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import pro.userx.UserX

@KoinExperimentalAPI
class App : Application(), KoinComponent, Configuration.Provider {

    private val screenLockReceiver: ScreenLockReceiver by inject()

    /**
     * WorkManager asks the application for this configuration; it only lowers WorkManager's own
     * logging threshold to debug.
     */
    override fun getWorkManagerConfiguration(): Configuration =
        Configuration.Builder().setMinimumLoggingLevel(Log.DEBUG).build()

    override fun onCreate() {
        super.onCreate()
        val processName = getProcessName(this)
        // When no running process entry matches this pid, getProcessName returns null and every
        // setup step below is skipped, Koin included.
        if (processName != null) {
            // Secondary processes only get their own WebView data directory
            if (packageName != processName) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // The suffix is set only on API 28 and later, where this WebView call exists;
                    // on older versions secondary processes keep the default directory.
                    WebView.setDataDirectorySuffix(processName)
                }
            } else {
                val config: YandexMetricaConfig = YandexMetricaConfig.newConfigBuilder(
                    "YOUR_METRICA_API_KEY"
                ).build()
                YandexMetrica.activate(applicationContext, config)
                YandexMetrica.enableActivityAutoTracking(this)
                UserX.init("YOUR_USERX_API_KEY")
                // Koin must be started before registerReceivers, since screenLockReceiver is
                // resolved lazily from Koin on first access.
                initKoin()
                registerReceivers()
            }
        }
    }

    override fun onTerminate() {
        super.onTerminate()
        stopKoin()
    }

    private fun initKoin() {
        startKoin {
            androidContext(applicationContext)
            modules(MODULES)
        }
    }

    private fun getProcessName(context: Context): String? {
        val am: ActivityManager =
            context.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        // Scans the running processes and returns the name of the first entry whose pid equals
        // this process's own pid.
        for (info: ActivityManager.RunningAppProcessInfo in am.runningAppProcesses) {
            if (info.pid == Process.myPid()) {
                return info.processName
            }
        }
        return null
    }

    private fun registerReceivers() {
        val intentFilter: IntentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_USER_PRESENT)
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF)
        registerReceiver(screenLockReceiver, intentFilter)
    }

}
