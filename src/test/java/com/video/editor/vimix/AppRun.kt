/*
 * Drives the app under Robolectric from the tests. It starts the local content server once. It
 * advances the paused main looper in small virtual steps until a condition holds, and the rest of
 * the launch waits on that. It launches through SplashActivity into MainActivity, keeping the
 * finished splash for later checks. It also reads the nav host's fragments and the home view
 * model's state, and renders an activity's window into a PNG.
 */
package com.video.editor.vimix

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.video.editor.vimix.ui.features.home.HomeContract
import com.video.editor.vimix.ui.features.home.HomeFragment
import com.video.editor.vimix.ui.features.home.HomeViewModel
import com.video.editor.vimix.ui.features.main.MainActivity
import com.video.editor.vimix.ui.features.splash.SplashActivity
import com.video.editor.vimix.utils.PremiumManager
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.server.ContentServer
import java.io.File
import java.time.Duration

/** Runs the app as the device would: the content server stand-in, the launcher, the clock. */
object AppRun {
    fun startServer() {
        // The server stays up across tests, so only the first call starts it.
        if (!ContentServer.isRunning) ContentServer.start()
    }

    /** Steps the main looper's clock in small steps (ExoPlayer and delays) and lets IO threads run. */
    fun waitUntil(timeoutMs: Long = 20_000, stepMs: Long = 10, done: () -> Boolean): Boolean {
        // The deadline is in wall-clock time, while each pass moves the looper's virtual clock by
        // stepMs. With the defaults, that is up to 20 s of real time, with 10 ms of virtual time
        // per pass.
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
            if (done()) return true
            // The short real sleep gives background threads time to finish work that the condition
            // may wait on.
            Thread.sleep(2)
        }
        // A last check catches work that finished during the final sleep, after the deadline
        // passed.
        return done()
    }

    /**
     * Fetched from the Koin graph on every read.
     */
    val premiumManager: PremiumManager get() = GlobalContext.get().get()

    /** The splash that the last launch went through. */
    lateinit var splash: SplashActivity

    /** From the launcher through the splash (and its interstitial) to MainActivity. */
    fun launch(intent: Intent? = null): ActivityController<MainActivity> {
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup()
        // The splash counts as done once it is finishing. The 30 s allows for its interstitial
        // step.
        check(waitUntil(30_000) { splash.get().isFinishing }) { "the splash did not move on" }
        // nextStartedActivity removes the intent it returns from the shadow's queue.
        val next = shadowOf(splash.get()).nextStartedActivity
        check(next.component?.className == MainActivity::class.java.name) { "splash started $next" }
        // The splash is taken through its full teardown before MainActivity is built, and the
        // destroyed instance is kept.
        this.splash = splash.pause().stop().destroy().get()
        // MainActivity is built from the intent the splash started, so any extras the splash put
        // there reach it.
        return Robolectric.buildActivity(MainActivity::class.java, next).setup()
    }

    /**
     * The last child fragment of the nav host is taken as the screen now on top.
     */
    fun currentFragment(activity: MainActivity): Fragment? =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.fragments.lastOrNull()

    fun home(activity: MainActivity): HomeFragment? =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.fragments.filterIsInstance<HomeFragment>().firstOrNull()

    fun homeState(home: HomeFragment): HomeContract.State =
        home.javaClass.getDeclaredField("viewModel\$delegate").let { it.isAccessible = true; (it.get(home) as Lazy<*>).value as HomeViewModel }.uiState.value

    fun screenshot(activity: Activity, file: File, w: Int = 540, h: Int = 960): File {
        val root = activity.window.decorView
        // Exact measure specs plus a manual layout give the decor view a size to draw at without a
        // real window; the default is 540 by 960 pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, w, h)
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        // Missing parent folders are created first, and the bitmap is written as a PNG at quality
        // 100.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
