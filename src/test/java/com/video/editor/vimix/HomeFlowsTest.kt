/*
 * Drives Home's flows from a real launch of the app under Robolectric, with remote config,
 * billing, ads and permissions all set by the test. A test can write a remote config file first,
 * and start then launches the app, waits for Home's templates and handles the gift dialog that
 * opens for a free user. A listener added at launch records each download dialog that opens.
 * expectDownload and useExpectingDownload check that list and then return to Home. Checks rely on
 * the analytics events list, cleared in setUp, on the shared preferences the app keeps, and on the
 * AdsManager states that tests set to Idle to choose which ads are ready. Finding the current
 * screen goes through the nav controller's destination, so fragments on their way out are skipped.
 */
package com.video.editor.vimix

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.DialogFragmentNavigator
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.NavHostFragment
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.video.editor.vimix.data.model.VideoModel
import com.video.editor.vimix.databinding.FragmentHomeBinding
import com.video.editor.vimix.ui.features.download.DownloadDialogArgs
import com.video.editor.vimix.ui.features.gift.GiftDialog
import com.video.editor.vimix.ui.features.home.HomeContract
import com.video.editor.vimix.ui.features.home.HomeFragment
import com.video.editor.vimix.ui.features.home.HomeViewModel
import com.video.editor.vimix.ui.features.main.MainActivity
import com.video.editor.vimix.ui.features.menu.MenuFragment
import com.video.editor.vimix.ui.features.permission.PermissionsDialog
import com.video.editor.vimix.ui.features.premium.PremiumFragment
import com.video.editor.vimix.ui.features.premium.PremiumFragmentArgs
import com.video.editor.vimix.utils.AdsManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.server.ContentServer
import java.io.File
import java.time.Duration
import java.util.Properties

/** Home's flows J3-J6 (use a template, the paywall, the gift box, the menu), from the launcher. */
@RunWith(RobolectricTestRunner::class)
class HomeFlowsTest {

    /**
     * A new temp file for each test instance; tearDown deletes it.
     */
    private val configFile = File.createTempFile("remote-config", ".properties")
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The preferences where the app keeps gift_taken and premium_screen_last_time.
     */
    private val prefs get() = app.getSharedPreferences("com.video.editor.vimix", Context.MODE_PRIVATE)
    /**
     * The AdsManager from Koin, whose ad states the gating test sets.
     */
    private val ads: AdsManager get() = GlobalContext.get().get()

    /** The download dialogs opened since the last call, by their template. */
    private val downloads = mutableListOf<VideoModel>()

    @Before
    fun setUp() {
        AppRun.startServer()
        // Event counts in the tests start from this test's own events.
        Firebase.analytics.events.clear()
        // A new process: HomeFragment's once-per-process paywall flag starts unset.
        HomeFragment::class.java.getDeclaredField("premiumShowed").apply { isAccessible = true }.setBoolean(null, false)
    }

    @After
    fun tearDown() {
        // Without this, the next test's start would see a set file and skip its default config.
        System.clearProperty("firebase.remoteconfig.file")
        configFile.delete()
        ContentServer.stop()
    }

    /** Remote config: stubs/remote-config.properties with these values changed. */
    private fun remote(vararg values: Pair<String, String>) {
        // Loads the base properties, overrides the given keys and writes the result to the temp
        // file, which the property then names.
        val properties = Properties()
        File("stubs/remote-config.properties").inputStream().use { properties.load(it) }
        values.forEach { (k, v) -> properties.setProperty(k, v) }
        configFile.outputStream().use { properties.store(it, null) }
        System.setProperty("firebase.remoteconfig.file", configFile.path)
    }

    /**
     * Only the event names, in the order they were logged.
     */
    private fun events() = Firebase.analytics.events.map { it.first }
    private fun count(event: String) = events().count { it == event }

    /** The fragment of the current destination, once it shows. */
    private fun current(activity: MainActivity): Fragment? {
        // The destination's class name is matched with the host's fragments.
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val name = when (val d = host.navController.currentDestination) {
            is FragmentNavigator.Destination -> d.className
            is DialogFragmentNavigator.Destination -> d.className
            else -> return null
        }
        // The last fragment of that class with a view that is not being removed, so a closing copy
        // is skipped.
        return host.childFragmentManager.fragments.lastOrNull { it.javaClass.name == name && it.view != null && !it.isRemoving }
    }

    /**
     * Fails the test if no screen is current or the id is not in its view.
     */
    private fun <T : View> view(activity: MainActivity, id: Int): T = current(activity)!!.requireView().findViewById<T>(id)!!
    private fun home(activity: MainActivity) = FragmentHomeBinding.bind(AppRun.home(activity)!!.requireView())
    private fun state(activity: MainActivity) = AppRun.homeState(AppRun.home(activity)!!)
    /**
     * The cast fails unless Home's templates have loaded.
     */
    private fun videos(activity: MainActivity) = (state(activity).videosState as HomeContract.VideosState.Success).videos
    /**
     * Both must hold: Home is the destination and its view exists.
     */
    private fun onHome(activity: MainActivity) = current(activity) is HomeFragment && AppRun.home(activity)?.view != null

    /** Steps the main looper clock in larger steps (the gift's random delay is up to ~40 s). */
    private fun stepUntil(fakeMs: Long, done: () -> Boolean): Boolean {
        // 45,000 fake ms gives 450 steps of 100 ms, checking before each step.
        repeat((fakeMs / 100).toInt()) {
            if (done()) return true
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // Sleeps one real millisecond between steps of the looper clock.
            Thread.sleep(1)
        }
        // One last check after the whole span has been stepped.
        return done()
    }

    /** Home's view shows the templates (a dialog may be over it). */
    private fun waitHomeTemplates(activity: MainActivity) = assertTrue("Home shows its templates", AppRun.waitUntil(30_000) {
        // True only with Home's view up, no paywall over it, a loaded non-empty list, and an
        // adapter that shows items.
        AppRun.home(activity)?.view != null && current(activity) !is PremiumFragment &&
            (AppRun.homeState(AppRun.home(activity)!!).videosState as? HomeContract.VideosState.Success)
                ?.videos?.isNotEmpty() == true && home(activity).videos.adapter?.itemCount ?: 0 > 0
    })

    /**
     * Launches the app (remote start_app=paywall_off unless set) to Home's templates; the gift box
     * then opens by itself for a free user, and the user declines it unless [keepGift].
     */
    private fun start(keepGift: Boolean = false): ActivityController<MainActivity> {
        // A test that called remote first keeps its own config.
        if (System.getProperty("firebase.remoteconfig.file") == null) remote("start_app" to "paywall_off")
        val controller = launch()
        val activity = controller.get()
        waitHomeTemplates(activity)
        // Only a free user gets the gift dialog; stepUntil moves the fake clock up to 45 s for it.
        if (!AppRun.premiumManager.hasPremium) {
            assertTrue("the gift box opened", stepUntil(45_000) { current(activity) is GiftDialog })
            if (!keepGift) declineGift(activity)
        }
        return controller
    }

    /**
     * Records the template of each download dialog opened, from the dialog's arguments.
     */
    private fun launch(): ActivityController<MainActivity> = AppRun.launch().also {
        navController(it.get()).addOnDestinationChangedListener { _, destination, args ->
            if (destination.id == R.id.download_dialog) downloads += DownloadDialogArgs.fromBundle(args!!).template
        }
    }

    private fun declineGift(activity: MainActivity) {
        // The first cancel opens the cancel panel, and the panel's own cancel closes the dialog.
        view<View>(activity, R.id.btnCancel).performClick()
        val panel = view<View>(activity, R.id.cancelDialog)
        assertTrue(AppRun.waitUntil(2_000) { panel.visibility == View.VISIBLE })
        panel.findViewById<View>(R.id.btnCancel)!!.performClick()
        assertTrue(AppRun.waitUntil(5_000) { onHome(activity) })
    }

    /** Picks a template in Home's thumbnail strip. */
    private fun pick(activity: MainActivity, video: VideoModel) {
        val strip = home(activity).videos
        // The position is taken from Home's state, and the strip is scrolled so its holder exists.
        val index = videos(activity).indexOf(video)
        strip.scrollToPosition(index)
        AppRun.waitUntil(5_000) { strip.findViewHolderForAdapterPosition(index) != null }
        strip.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        // Waits until Home's state has the tapped template as current.
        assertTrue(AppRun.waitUntil(5_000) { state(activity).currentVideo == video })
    }

    /**
     * Grants every permission Home asks for.
     */
    private fun grantStorage() = shadowOf(app).grantPermissions(*HomeViewModel.REQUIRES_PERMISSIONS)

    /** The system's answer to the permission request the dialog made. */
    private fun answerPermissions(activity: MainActivity, granted: Boolean) {
        // The request that the dialog's Continue just made.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(HomeViewModel.REQUIRES_PERMISSIONS.toList(), request.requestedPermissions.toList())
        // A grant is given before the result is sent, so any later permission check sees it.
        if (granted) grantStorage()
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // Every permission gets the same answer, in an array as long as the request.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { result })
    }

    /** Waits for the download dialog of [template] (it moves on by itself once downloaded), then back to Home. */
    private fun expectDownload(activity: MainActivity, template: VideoModel) {
        // The launch listener must have seen exactly this template's dialog; the list is then
        // cleared for the next use.
        assertTrue("the download dialog opened", AppRun.waitUntil(5_000) { downloads.isNotEmpty() })
        assertEquals(listOf(template), downloads)
        downloads.clear()
        // Pops back to Home without waiting for the download to finish.
        navController(activity).popBackStack(R.id.home_fragment, false)
        assertTrue(AppRun.waitUntil(5_000) { onHome(activity) })
    }

    /** Taps btnUse and expects the download dialog for [template]; returns the ads shown meanwhile. */
    private fun useExpectingDownload(activity: MainActivity, template: VideoModel): List<String> {
        // Only events logged after this count are returned.
        val before = events().size
        home(activity).btnUse.performClick()
        expectDownload(activity, template)
        // Leaves 300 ms for late ad events.
        AppRun.waitUntil(300) { false }
        // Ad shows are the events whose names end in _SHOW.
        return events().drop(before).filter { it.endsWith("_SHOW") }
    }

    private fun back(activity: MainActivity) {
        activity.onBackPressedDispatcher.onBackPressed()
        // Back must end on Home.
        assertTrue(AppRun.waitUntil(5_000) { onHome(activity) })
    }

    private fun navController(activity: MainActivity) =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    @Test
    fun useTemplateAsksForStorageThenOpensTheDownload() {
        val activity = start().get()
        // Home lists at least one premium template and one free one.
        val premium = videos(activity).first { it.isPremium }
        val free = videos(activity).first { !it.isPremium }
        pick(activity, premium)
        // A premium template puts an icon on the use button, and a free one removes it.
        assertNotNull("premium icon", home(activity).btnUse.icon)
        pick(activity, free)
        assertNull(home(activity).btnUse.icon)

        // Storage is not granted yet, so Use opens the permissions dialog first.
        home(activity).btnUse.performClick()
        assertTrue(AppRun.waitUntil(5_000) { current(activity) is PermissionsDialog })
        view<View>(activity, R.id.btnContinue).performClick()
        answerPermissions(activity, granted = true)
        expectDownload(activity, free)
        // With all ads ready, a free template shows the rewarded interstitial.
        assertTrue("the rewarded interstitial showed", "REWARD_INTER_SHOW" in events())
    }

    @Test
    fun paywallOnStartStaysUnpaidAndCloses() {
        // start_app=full shows the paywall on launch.
        remote("start_app" to "full")
        val activity = launch().get()
        // Plans are shown once their group is visible.
        assertTrue(AppRun.waitUntil(10_000) { current(activity) is PremiumFragment && view<View>(activity, R.id.subsGroup).visibility == View.VISIBLE })
        val paywall = current(activity) as PremiumFragment
        // In full mode, closing the paywall shows an ad.
        assertTrue(PremiumFragmentArgs.fromBundle(paywall.requireArguments()).showAdsOnClose)
        val player = paywall.requireView().findViewById<com.google.android.exoplayer2.ui.PlayerView>(R.id.player)!!.player!!
        assertEquals("asset:///premium.mp4", player.currentMediaItem!!.playbackProperties!!.uri.toString())
        // SKU_MAIN=vimix.premium.year_365_3 (trial), SKU_ADDITIONAL=vimix.premium.lifetime_0_0 (once)
        assertEquals("Most popular: 3 days free, then $29.99 / year", view<TextView>(activity, R.id.subMain).text.toString())
        // The second plan shows a single price with no free days.
        assertEquals("Most popular: $49.99 / year", view<TextView>(activity, R.id.subAdditional).text.toString())

        view<View>(activity, R.id.btnContinue).performClick()
        // Continue logs CLICK_BUY with the checked plan's id as its type.
        assertTrue(AppRun.waitUntil(3_000) { "CLICK_BUY" in events() })
        val buy = Firebase.analytics.events.first { it.first == "CLICK_BUY" }.second
        assertEquals("the checked plan", "vimix.premium.year_365_3", buy.getString("type"))
        // A 1 s pause shows the paywall stays while billing gives no purchase.
        AppRun.waitUntil(1_000) { false }
        assertTrue("the unpaid user stays on the paywall", current(activity) is PremiumFragment)
        assertFalse(AppRun.premiumManager.hasPremium)

        val shown = count("ADS_SHOW")
        view<View>(activity, R.id.btnClose).performClick()
        waitHomeTemplates(activity)
        // Exactly one more interstitial, shown when the paywall closes.
        assertEquals("an interstitial before closing", shown + 1, count("ADS_SHOW"))
        assertFalse(AppRun.premiumManager.hasPremium)
    }

    @Test
    fun giftRewardMakesTheNextPremiumTemplateFree() {
        // Granted first, so the later use goes straight to the download.
        grantStorage()
        val controller = start(keepGift = true)
        val activity = controller.get()
        val text = view<View>(activity, R.id.giftText)
        // Open shows the rewarded ad, logged as REWARD_SHOW.
        view<View>(activity, R.id.btnOpen).performClick()
        assertTrue(AppRun.waitUntil(2_000) { "REWARD_SHOW" in events() })
        // A first cancel after the ad opens the cancel panel and does not show the spent ad again.
        view<View>(activity, R.id.btnCancel).performClick()
        assertTrue(AppRun.waitUntil(2_000) { view<View>(activity, R.id.cancelDialog).visibility == View.VISIBLE })
        // REWARD_ERROR would mean the spent ad was asked to show again.
        assertFalse("REWARD_ERROR" in events())
        // The ad is an Activity of its own: the app pauses while it shows, and resumes after.
        controller.pause()
        // 300 ms paused before resuming.
        AppRun.waitUntil(300) { false }
        controller.resume()
        // The end animation plays, its text shows, and only then the dialog closes with the result.
        assertTrue(AppRun.waitUntil(10_000) { text.visibility == View.VISIBLE && current(activity) is GiftDialog })
        // Up to 20 s for the end animation and for the dialog to close.
        assertTrue(AppRun.waitUntil(20_000) { onHome(activity) })
        // The reward is stored as gift_taken=true.
        assertTrue("gift_taken stored", prefs.getBoolean("gift_taken", false))
        assertEquals(View.GONE, home(activity).btnGift.visibility)

        val premium = videos(activity).first { it.isPremium }
        pick(activity, premium)
        // The held gift unlocks the premium template with no ad at all.
        assertEquals("no ad for a held gift", emptyList<String>(), useExpectingDownload(activity, premium))
        // The default is true, so only a stored false passes: using the gift cleared it.
        assertFalse("the gift is spent", prefs.getBoolean("gift_taken", true))
    }

    /** Installs another app's activity that handles [filter]. */
    private fun install(app: String, filter: IntentFilter) {
        // The activity is named after the package, with .Main added.
        val component = ComponentName(app, "$app.Main")
        shadowOf(this.app.packageManager).addActivityIfNotPresent(component)
        // The activity handles the given filter, so matching intents resolve to it.
        shadowOf(this.app.packageManager).addIntentFilterForActivity(component, filter)
    }

    @Test
    fun menuOpensThePaywallAndItsLinks() {
        val activity = start().get()
        home(activity).btnMenu.performClick()
        // The menu opens as a screen of its own.
        assertTrue(AppRun.waitUntil(5_000) { current(activity) is MenuFragment })
        view<View>(activity, R.id.btnPremium).performClick()
        assertTrue(AppRun.waitUntil(5_000) { current(activity) is PremiumFragment })
        view<View>(activity, R.id.btnClose).performClick()
        // Closing the paywall returns to the menu, not Home.
        assertTrue(AppRun.waitUntil(5_000) { current(activity) is MenuFragment })

        // Returns the next started activity, or null when the tap started nothing.
        fun tap(id: Int): Intent? {
            view<View>(activity, id).performClick()
            return shadowOf(activity).nextStartedActivity
        }
        val market = tap(R.id.btnRateUs)!!
        assertEquals(Intent.ACTION_VIEW, market.action)
        // A store link with the app's package id.
        assertEquals("market://details?id=com.video.editor.vimix", market.dataString)

        // No store app on the device: the web page of the store instead.
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.video.editor.vimix"))
        // Only a browser for http is installed, so the market link has no handler.
        install("browser", IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("http") })
        // With checks on, the market intent fails to start and the app falls back to the web link.
        shadowOf(app).checkActivities(true)
        try {
            assertEquals(web.dataString, tap(R.id.btnRateUs)!!.dataString)
        } finally {
            // Reset in finally, so the steps below run with the checks off even if the assert
            // fails.
            shadowOf(app).checkActivities(false)
        }

        // Checks are off here, so a null means the app itself started nothing without a mail app.
        assertNull("no email app: nothing", tap(R.id.btnContactUs))
        // A mail app that takes SENDTO with mailto is installed.
        install("mail", IntentFilter(Intent.ACTION_SENDTO).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("mailto") })
        val contact = tap(R.id.btnContactUs)!!
        assertEquals(Intent.ACTION_SENDTO, contact.action)
        assertEquals("mailto:", contact.dataString)
        // The support address goes in EXTRA_EMAIL, not in the mailto data.
        assertEquals(listOf("support@mail.example"), contact.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())

        // Privacy and terms each open their page as a view intent.
        assertEquals("https://site.example/privacy.html", tap(R.id.btnPrivacyPolicy)!!.dataString)
        assertEquals("https://site.example/terms.html", tap(R.id.btnTerms)!!.dataString)

        // The interstitial must be ready before back, or no ad can show.
        assertTrue(AppRun.waitUntil(2_000) { ads.interState.value is AdsManager.InterState.Ready })
        val shown = count("ADS_SHOW")
        back(activity)
        // One interstitial shows on the way back to Home.
        assertEquals("an interstitial on back", shown + 1, count("ADS_SHOW"))
    }

    @Test
    fun templateGatingByAdsPremiumAndPermissions() {
        // A free user who declined the gift.
        val activity = start().get()
        // The declined gift leaves the gift box on Home, which opens the dialog again.
        assertEquals(View.VISIBLE, home(activity).btnGift.visibility)
        home(activity).btnGift.performClick()
        assertTrue(AppRun.waitUntil(5_000) { current(activity) is GiftDialog })
        declineGift(activity)

        val premium = videos(activity).first { it.isPremium }
        val free = videos(activity).first { !it.isPremium }

        // Storage denied: Home stays, nothing opens.
        pick(activity, free)
        // Use asks for storage again, as storage is not granted yet.
        home(activity).btnUse.performClick()
        assertTrue(AppRun.waitUntil(5_000) { current(activity) is PermissionsDialog })
        view<View>(activity, R.id.btnContinue).performClick()
        // Denied: the dialog closes and Home stays.
        answerPermissions(activity, granted = false)
        assertTrue(AppRun.waitUntil(5_000) { onHome(activity) })
        // 500 ms more, to show no download opens late.
        AppRun.waitUntil(500) { false }
        assertTrue(onHome(activity) && downloads.isEmpty())
        // Granted for the ad cases that follow.
        grantStorage()

        /** Uses [template] with only the named ads ready; returns the ads shown. */
        fun use(template: VideoModel, vararg ready: String): List<String> {
            // Waits up to 3 s for all three ads to be ready, so the Idle changes below decide
            // which are missing.
            assertTrue(AppRun.waitUntil(3_000) {
                ads.interState.value is AdsManager.InterState.Ready && ads.rewardedState.value is AdsManager.RewardedState.Ready &&
                    ads.rewardedInterState.value is AdsManager.RewardedInterState.Ready
            })
            // The ads not named are set to Idle before Use.
            if ("inter" !in ready) ads.interState.value = AdsManager.InterState.Idle
            if ("rewarded" !in ready) ads.rewardedState.value = AdsManager.RewardedState.Idle
            if ("rewardedInter" !in ready) ads.rewardedInterState.value = AdsManager.RewardedInterState.Idle
            pick(activity, template)
            val shown = useExpectingDownload(activity, template)
            // All three are loaded again for the next call.
            ads.loadInter(); ads.loadRewarded(); ads.loadRewardedInter()
            return shown
        }

        // Free template: the rewarded interstitial, then the interstitial without it; with only
        // the rewarded ad ready, nothing shows.
        assertEquals(listOf("REWARD_INTER_SHOW"), use(free, "inter", "rewarded", "rewardedInter"))
        assertEquals(listOf("ADS_SHOW"), use(free, "inter", "rewarded"))
        assertEquals(emptyList<String>(), use(free, "rewarded"))
        // Premium template: the rewarded ad, then the interstitial without it; with only the
        // rewarded interstitial ready, nothing shows.
        assertEquals(listOf("REWARD_SHOW"), use(premium, "inter", "rewarded", "rewardedInter"))
        assertEquals(listOf("ADS_SHOW"), use(premium, "inter", "rewardedInter"))
        assertEquals(emptyList<String>(), use(premium, "rewardedInter"))
        // A premium user is never shown an ad for either kind of template, even with all three
        // ready.
        AppRun.premiumManager.hasPremium = true
        assertEquals(emptyList<String>(), use(premium, "inter", "rewarded", "rewardedInter"))
        assertEquals(emptyList<String>(), use(free, "inter", "rewarded", "rewardedInter"))
    }

    @Test
    fun paywallModesHourlyCheckAndPlans() {
        // lite: the paywall on start closes without an ad; a period plan alone (NONE hides the other).
        remote("start_app" to "lite", "SKU_MAIN" to "vimix.premium.year_7_0", "SKU_ADDITIONAL" to "NONE")
        // lite mode, a weekly plan, and NONE for the second plan.
        val controller = launch()
        val activity = controller.get()
        assertTrue(AppRun.waitUntil(10_000) { current(activity) is PremiumFragment && view<View>(activity, R.id.subsGroup).visibility == View.VISIBLE })
        // In lite mode, closing the paywall shows no ad.
        assertFalse(PremiumFragmentArgs.fromBundle(current(activity)!!.requireArguments()).showAdsOnClose)
        assertEquals("Most popular: $29.99 / week", view<TextView>(activity, R.id.subMain).text.toString())
        assertEquals(View.GONE, view<View>(activity, R.id.subAdditional).visibility)
        val shown = count("ADS_SHOW")
        view<View>(activity, R.id.btnClose).performClick()
        waitHomeTemplates(activity)
        // The ad count is unchanged.
        assertEquals(shown, count("ADS_SHOW"))
        // The gift dialog still opens for the free user.
        assertTrue(stepUntil(45_000) { current(activity) is GiftDialog })
        declineGift(activity)

        // Within the hour: no paywall on resume.
        controller.pause().resume()
        AppRun.waitUntil(500) { false }
        assertTrue(onHome(activity))
        // Over an hour since it last showed: the paywall again, for Home's request key.
        prefs.edit().putLong("premium_screen_last_time", System.currentTimeMillis() - 61 * 60 * 1000).commit()
        controller.pause().resume()
        assertTrue(AppRun.waitUntil(5_000) { current(activity) is PremiumFragment && view<View>(activity, R.id.subsGroup).visibility == View.VISIBLE })
        // Continue on the hourly paywall logs CLICK_BUY.
        view<View>(activity, R.id.btnContinue).performClick()
        assertTrue(AppRun.waitUntil(3_000) { "CLICK_BUY" in events() })
        AppRun.waitUntil(500) { false }
        // The billing answers paid (only a test can make it so).
        AppRun.premiumManager.hasPremium = true
        // Premium is set and then hasNewPurchase is raised, which closes the paywall back to Home
        // and logs BUY_SUCCESS.
        AppRun.premiumManager.hasNewPurchase.value = true
        assertTrue(AppRun.waitUntil(5_000) { onHome(activity) })
        assertTrue("BUY_SUCCESS" in events())
        assertTrue(AppRun.premiumManager.hasPremium)
        // The gift box is hidden once the user has premium.
        assertEquals("the gift box goes for a premium user", View.GONE, home(activity).btnGift.visibility)

        // A premium user never gets the hourly paywall.
        prefs.edit().putLong("premium_screen_last_time", System.currentTimeMillis() - 61 * 60 * 1000).commit()
        // Over an hour since the last paywall, but a premium user stays on Home.
        controller.pause().resume()
        AppRun.waitUntil(500) { false }
        assertTrue(onHome(activity))
    }
}
