/*
 * Runs the app from SplashActivity to Home under Robolectric and checks start-up and the template
 * catalogue against ContentServer. Each test starts the server in setUp with empty request and
 * analytics logs, launches through AppRun, and most then call waitForTemplates, which closes the
 * paywall when it is current and waits until Home's state and its video list agree. Assertions
 * read three things: Firebase analytics event names, the request lines ContentServer recorded, and
 * Home's view binding or HomeContract state. Premium status is switched through
 * AppRun.premiumManager before launch, and it decides whether the interstitial and the restart
 * after an hour apply.
 */
package com.video.editor.vimix

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.core.view.children
import com.google.android.exoplayer2.Player
import com.google.android.material.chip.Chip
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.video.editor.vimix.data.database.VideosDao
import com.video.editor.vimix.databinding.FragmentHomeBinding
import com.video.editor.vimix.ui.features.home.HomeContract
import com.video.editor.vimix.ui.features.home.HomeFragment
import com.video.editor.vimix.ui.features.main.MainActivity
import com.video.editor.vimix.ui.features.premium.PremiumFragment
import com.video.editor.vimix.ui.features.splash.SplashActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import stubs.server.ContentServer
import java.time.Duration

/** J1 (start) and J2 (catalogue), from the launcher against the content server stand-in. */
@RunWith(RobolectricTestRunner::class)
class StartAndCatalogueTest {

    @Before
    fun setUp() {
        // The server is started before every test, including the retry test, which stops it again
        // to make the first load fail.
        AppRun.startServer()
        // Both logs outlive a single test, so they are emptied here; later counts and any() checks
        // then see only this test's requests and events.
        ContentServer.requests.clear()
        Firebase.analytics.events.clear()
    }

    @After
    fun tearDown() = ContentServer.stop()

    /**
     * Analytics events are pairs whose first element is the event name, and only names are
     * compared.
     */
    private fun events() = Firebase.analytics.events.map { it.first }

    /**
     * Binds to Home's existing view rather than inflating a new one, so reads and clicks hit what
     * is on screen; the !! fails at once if Home is not current.
     */
    private fun homeBinding(activity: MainActivity) = FragmentHomeBinding.bind(AppRun.home(activity)!!.requireView())

    /** Waits for Home's templates, closing the paywall that opens on start. */
    private fun waitForTemplates(activity: MainActivity, count: Int? = null): HomeContract.State {
        // Each poll clicks the paywall's close button if the paywall is current, then requires a
        // Success state whose list has [count] items when given, and whose size the RecyclerView
        // adapter already reports, so the UI has caught up with the state.
        assertTrue(AppRun.waitUntil(30_000) {
            (AppRun.currentFragment(activity) as? PremiumFragment)?.view?.findViewById<View>(R.id.btnClose)?.performClick()
            val home = AppRun.home(activity) ?: return@waitUntil false
            val videos = (AppRun.homeState(home).videosState as? HomeContract.VideosState.Success)?.videos
            videos != null && (count == null || videos.size == count) && homeBinding(activity).videos.adapter?.itemCount == videos.size
        })
        // The state is read again after the wait, so the caller gets the state that met the
        // condition.
        return AppRun.homeState(AppRun.home(activity)!!)
    }

    @Test
    fun freeUserStartsThroughTheInterstitialToHome() {
        // campaignId and event are the extras the splash reads: c42 turns up as the id query of
        // the click request, and from_test as an analytics event name.
        val intent = Intent(RuntimeEnvironment.getApplication(), SplashActivity::class.java)
            .putExtra("campaignId", "c42").putExtra("event", "from_test")
        val activity = AppRun.launch(intent).get()
        assertTrue("the interstitial was shown", "ADS_SHOW" in events())
        assertTrue("from_test" in events())
        // The click request is sent asynchronously, so it is awaited rather than asserted at once.
        assertTrue(AppRun.waitUntil { ContentServer.requests.any { it == "GET api.videoservice.example/v1/public/firebase/click?id=c42" } })
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        // Home must be the graph's start destination, not a screen reached by a later navigation.
        assertEquals(R.id.home_fragment, androidx.navigation.fragment.NavHostFragment.findNavController(host).graph.startDestinationId)
        waitForTemplates(activity)
        assertTrue(AppRun.home(activity) is HomeFragment)
    }

    @Test
    fun premiumUserStartsWithoutInterstitial() {
        // Premium is set before launch because the splash decides on the interstitial while it
        // starts.
        AppRun.premiumManager.hasPremium = true
        val activity = AppRun.launch().get()
        assertFalse("ADS_SHOW" in events())
        // The splash video's player was released with the splash.
        assertEquals(Player.STATE_IDLE, (SplashActivity::class.java.getDeclaredField("player").apply { isAccessible = true }.get(AppRun.splash) as Player).playbackState)
        waitForTemplates(activity)
    }

    @Test
    fun choosingACategoryFillsThePagerAndTheStrip() {
        val activity = AppRun.launch().get()
        val latest = waitForTemplates(activity)
        // The first list holds the default category's three templates, in the order the server
        // gives them.
        assertEquals(listOf("Sunny Day", "Party Time", "Summer Trip"), (latest.videosState as HomeContract.VideosState.Success).videos.map { it.title })
        val binding = homeBinding(activity)
        assertEquals(listOf("Latest", "Birthday", "Travel"), binding.categories.children.map { (it as Chip).text.toString() }.toList())
        // Clicking the Birthday chip switches category; waiting for exactly 2 templates tells the
        // new list apart from the first list of 3.
        binding.categories.children.first { (it as Chip).text == "Birthday" }.performClick()
        val birthday = waitForTemplates(activity, 2)
        assertEquals(listOf("Happy Birthday", "Cake Night"), (birthday.videosState as HomeContract.VideosState.Success).videos.map { it.title })
        assertEquals(2, binding.pager.adapter!!.itemCount)
        // After a switch, the current video is the first of the new list.
        assertEquals("Happy Birthday", birthday.currentVideo!!.title)
        // The predicate never holds, so this is a one-second pause, long enough for any repeated
        // fetch to reach the request log.
        AppRun.waitUntil(1_000) { false }
        // one fetch per choice: no refetch loop from rebuilding the chips
        assertEquals(2, ContentServer.requests.count { it.endsWith("getdatacategorywise1.php") })
    }

    @Test
    fun newAndPremiumMarksAreRememberedInRoom() {
        val activity = AppRun.launch().get()
        val videos = (waitForTemplates(activity).videosState as HomeContract.VideosState.Success).videos
        // The DAO comes from the app's Koin graph, so it reads the rows Home stored.
        val dao = GlobalContext.get().get<VideosDao>()
        // Rows are keyed by videoId; getValue throws if any shown template has no row.
        val rows = runBlocking { dao.getAll() }.associateBy { it.videoId }
        videos.forEach {
            assertEquals(it.isPremium, rows.getValue(it.id).isPremiumVideo)
            assertEquals(it.isNew, rows.getValue(it.id).isNewVideo)
        }
        // 3 unseen templates: 3 x 0.5 new and 3 x 0.7 premium, truncated
        assertEquals(1, videos.count { it.isNew })
        assertEquals(2, videos.count { it.isPremium })
        // the labels in the strip follow the marks
        val strip = homeBinding(activity).videos
        videos.forEachIndexed { i, video ->
            val row = strip.findViewHolderForAdapterPosition(i)!!.itemView
            assertEquals(video.isPremium, row.findViewById<View>(R.id.premiumLabel)!!.visibility == View.VISIBLE)
            assertEquals(video.isNew, row.findViewById<View>(R.id.newLabel)!!.visibility == View.VISIBLE)
        }
    }

    @Test
    fun retryLoadsAgainAfterTheServerWasDown() {
        // Stopping the server before launch makes Home's first load fail.
        ContentServer.stop()
        val activity = AppRun.launch().get()
        assertTrue(AppRun.waitUntil {
            (AppRun.currentFragment(activity) as? PremiumFragment)?.view?.findViewById<View>(R.id.btnClose)?.performClick()
            // isShown is true only when the button and all its ancestors are visible.
            AppRun.home(activity)?.view?.findViewById<View>(R.id.btnRetry)?.isShown == true
        })
        assertTrue(homeBinding(activity).errorMessage.text.isNotEmpty())
        // The server is back before Retry, so the second load can succeed.
        AppRun.startServer()
        homeBinding(activity).btnRetry.performClick()
        waitForTemplates(activity)
        // A successful reload hides the error message again.
        assertFalse(homeBinding(activity).errorMessage.isShown)
    }

    /** MainActivity reads System.currentTimeMillis(): instrumented, it follows the looper's clock. */
    @Test
    @Config(instrumentedPackages = ["com.video.editor.vimix.ui.features.main"])
    fun aFreeUserBackAfterAnHourRestartsAtTheSplash() {
        // launch() returns the ActivityController, so the test can pause and resume the activity
        // itself.
        val controller = AppRun.launch()
        waitForTemplates(controller.get())
        controller.pause()
        // 61 minutes of looper time while paused puts the gap just past one hour.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61))
        controller.resume()
        // On resume, a free user's MainActivity finishes and starts SplashActivity, which the
        // shadow reports as the next started activity.
        assertTrue(controller.get().isFinishing)
        assertEquals(SplashActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component!!.className)

        // The same gap for a premium user leaves the activity running.
        AppRun.premiumManager.hasPremium = true
        val premium = AppRun.launch()
        premium.pause()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61))
        premium.resume()
        assertFalse(premium.get().isFinishing)
    }
}
