/*
 * Triggers the background entry points the way the system does: the reminder alarm that
 * MainActivity schedules, Firebase messages handed to FirebaseMessagingService, and the unlock
 * broadcast that leads to a popup activity or a heads-up notification. The checks read Robolectric
 * shadows of AlarmManager, NotificationManager and started activities, the recorded Firebase
 * analytics events, and the requests the local ContentServer logs under /v1/public/firebase. The
 * server, the analytics events, the shared preferences and a remote-config system property persist
 * across tests. The @Before and @After hooks reset the events and the property around each test.
 */
package com.video.editor.vimix

import android.app.Activity
import android.app.AlarmManager
import android.app.AppOpsManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Looper
import android.os.Process
import android.os.Vibrator
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.RemoteMessage
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.video.editor.vimix.data.model.NotificationModel
import com.video.editor.vimix.databinding.ActivityNotificationBinding
import com.video.editor.vimix.services.AlarmReceiver
import com.video.editor.vimix.services.FirebaseMessagingService
import com.video.editor.vimix.ui.features.notification.NotificationActivity
import com.video.editor.vimix.ui.features.splash.SplashActivity
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowSystemProperties
import stubs.server.ContentServer
import java.io.File
import java.util.Calendar

/** J14-J16: the reminder alarm, push messages and the unlock popup, started as the system starts them. */
@RunWith(RobolectricTestRunner::class)
class BackgroundJobsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Both getters fetch a fresh shadow on each read.
     */
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    /**
     * These are the arrays that AlarmReceiver and the unlock texts pick from, used to check that
     * the shown text came from them.
     */
    private val titles get() = app.resources.getStringArray(R.array.notifications_titles).toList()
    private val subtitles get() = app.resources.getStringArray(R.array.notifications_subtitles).toList()

    @Before
    fun clearEvents() {
        // Events build up on one analytics instance, so they are cleared here; counts such as
        // shows() then start from zero in each test.
        Firebase.analytics.events.clear()
    }

    @After
    fun restoreRemoteConfig() {
        // Removes the override that useRemoteConfig sets, so it does not leak into the next test.
        System.clearProperty("firebase.remoteconfig.file")
    }

    /**
     * Runs every main-looper task that is due now, without moving the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Each recorded event is a name and Bundle pair. The result lists the campaignId of each
     * matching event in order, or null where the bundle has none.
     */
    private fun events(name: String) = Firebase.analytics.events.filter { it.first == name }.map { it.second.getString("campaignId") }

    /**
     * Keeps only the Firebase endpoint requests, with everything up to the prefix cut off. For
     * example, ".../v1/public/firebase/show?id=c1" becomes "/show?id=c1".
     */
    private fun firebaseRequests() = ContentServer.requests.filter { "/v1/public/firebase" in it }.map { it.substringAfter("/v1/public/firebase") }

    /** The activity a PendingIntent opens when the user taps it. */
    private fun tap(pending: PendingIntent): Intent {
        // Clearing first means the started intent returned below comes from this send, not from an
        // earlier one.
        shadowOf(app).clearNextStartedActivities()
        pending.send()
        idle()
        return shadowOf(app).nextStartedActivity
    }

    private fun push(data: Map<String, String>, notification: RemoteMessage.Notification? = null, done: () -> Boolean) {
        // A new service instance per push, built through Robolectric so onCreate runs. Handling
        // includes server requests, so the caller's condition gets up to 20 s.
        Robolectric.buildService(FirebaseMessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage(data, notification))
        assertTrue("push handled", AppRun.waitUntil(20_000, done = done))
    }

    private fun unlock() {
        // Sends the broadcast the system sends when the user unlocks the device, then runs the
        // main-looper work it queues.
        app.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
        idle()
    }

    private fun popupViews(popup: Activity) =
        ActivityNotificationBinding.bind(popup.requireViewById<ViewGroup>(android.R.id.content).getChildAt(0))

    /**
     * Collects the text of visible TextViews only, walking the view tree depth-first.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> if (view.isShown) listOf(view.text.toString()) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun shows() = Firebase.analytics.events.count { it.first == "unlock_push_show" }

    private fun useRemoteConfig(vararg values: String) {
        val file = File.createTempFile("remote-config", ".properties")
        // Copies stubs/remote-config.properties, drops each line whose key is overridden, and
        // appends the overrides. For example, "advance_push=false" removes any "advance_push="
        // line and adds the new one at the end.
        file.writeText(File("stubs/remote-config.properties").readLines().filterNot { line -> values.any { line.startsWith(it.substringBefore("=") + "=") } }.plus(values).joinToString("\n"))
        System.setProperty("firebase.remoteconfig.file", file.path)
        // The property is set before fetchAndActivate so the fetch reads the new file.
        GlobalContext.get().get<FirebaseRemoteConfig>().fetchAndActivate()
        idle()
    }

    @Test
    fun reminderAlarmPostsTheReminderAndSchedulesTheNext() {
        AppRun.startServer()
        AppRun.launch()
        // peek leaves the alarm scheduled, so it can still be fired below.
        val scheduled = checkNotNull(alarms.peekNextScheduledAlarm()) { "MainActivity scheduled no reminder" }
        val alarmIntent = shadowOf(scheduled.operation).savedIntent
        assertEquals(AlarmReceiver::class.java.name, alarmIntent.component?.className)
        assertEquals("android.intent.action.ALARM", alarmIntent.action)
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.type)
        // The first reminder is due six hours out (21,600,000 ms), with a one-minute tolerance.
        assertEquals(6 * 3600_000.0, (scheduled.triggerAtTime - System.currentTimeMillis()).toDouble(), 60_000.0)

        // The system fires the alarm.
        alarms.nextScheduledAlarm!!.operation!!.send()
        // nextScheduledAlarm took the fired alarm out of the shadow's list, so the alarm that
        // remains afterwards is the one scheduled by the receiver.
        idle()
        // The reminder is posted under id 1.
        val reminder = notifications.getNotification(1)
        assertNotNull("the reminder is posted", reminder)
        assertEquals(app.getString(R.string.channel_id), reminder.channelId)
        assertEquals(R.mipmap.ic_launcher_foreground, reminder.smallIcon.resId)
        assertTrue(reminder.extras.getString(Notification.EXTRA_TITLE) in titles)
        assertTrue(reminder.extras.getString(Notification.EXTRA_TEXT) in subtitles)
        // single() also proves that firing did not leave two alarms pending.
        val next = alarms.scheduledAlarms.single()
        assertEquals(AlarmReceiver::class.java.name, shadowOf(next.operation).savedIntent.component?.className)
        assertTrue(next.triggerAtTime >= System.currentTimeMillis())

        // Tapping the reminder opens the splash.
        assertEquals(SplashActivity::class.java.name, tap(reminder.contentIntent).component?.className)
    }

    @Test
    fun pushPostsTheNotificationAndPingsReceiverAndShow() {
        AppRun.startServer()
        // Earlier requests are cleared so the full list and its order can be compared.
        ContentServer.requests.clear()
        val image = Uri.parse("https://media.example/files/party/thumb.png")
        // The wait ends on the show ping; the receipt ping is expected before it.
        push(mapOf("campaignId" to "c1"), RemoteMessage.Notification("Title", "Body", image)) { "/show?id=c1" in firebaseRequests() }
        assertEquals(listOf("/receiver?id=c1", "/show?id=c1"), firebaseRequests())
        assertEquals(listOf("c1"), events("notif_firebase_receiver"))
        val shown = notifications.getNotification(1)
        assertEquals(app.getString(R.string.channel_id), shown.channelId)
        assertEquals("Title", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Body", shown.extras.getString(Notification.EXTRA_TEXT))
        // A picture extra means the image URL became the big-picture style.
        assertNotNull("the image as big picture", shown.extras.get(Notification.EXTRA_PICTURE))

        val opened = tap(shown.contentIntent)
        assertEquals(SplashActivity::class.java.name, opened.component?.className)
        // The campaign travels in the tap intent, and the splash it opens then sends the click
        // ping.
        assertEquals("c1", opened.getStringExtra("campaignId"))
        Robolectric.buildActivity(SplashActivity::class.java, opened).setup()
        assertTrue(AppRun.waitUntil(10_000) { "/click?id=c1" in firebaseRequests() })

        // A new FCM token goes to the server.
        Robolectric.buildService(FirebaseMessagingService::class.java).create().get().onNewToken("token-1")
        // The new token goes to the server as the key query parameter.
        assertTrue(AppRun.waitUntil(10_000) { "?key=token-1" in firebaseRequests() })
    }

    @Test
    fun silentPushesLaterPushesAndServerDown() {
        AppRun.startServer()
        ContentServer.requests.clear()
        // silent=true only confirms receipt.
        push(mapOf("campaignId" to "s1", "silent" to "true")) { "/receiver?id=s1" in firebaseRequests() }
        // The condition never holds, so this just lets a second of virtual time pass; any stray
        // request has a chance to appear before the exact list is checked.
        AppRun.waitUntil(1_000) { false }
        assertEquals(listOf("/receiver?id=s1"), firebaseRequests())
        assertNull(notifications.getNotification(1))
        // A silent push logs no receiver event and posts no notification.
        assertTrue(events("notif_firebase_receiver").isEmpty())

        // Each push's tap carries its own campaign, also when it replaces an earlier one.
        push(mapOf("campaignId" to "c1"), RemoteMessage.Notification("First", "One")) { "/show?id=c1" in firebaseRequests() }
        push(mapOf("campaignId" to "c2"), RemoteMessage.Notification("Second", "Two")) { "/show?id=c2" in firebaseRequests() }
        // Both pushes use id 1, so the second replaces the first.
        val second = notifications.getNotification(1)
        assertEquals("Second", second.extras.getString(Notification.EXTRA_TITLE))
        assertNull("no image, no big picture", second.extras.get(Notification.EXTRA_PICTURE))
        // The replacing notification's tap carries c2, not the c1 of the one it replaced.
        assertEquals("c2", tap(second.contentIntent).getStringExtra("campaignId"))

        // With the server down the push is still shown, and both failed pings are reported.
        ContentServer.stop()
        // The finally block restarts the server even when an assertion fails, because later tests
        // expect it running.
        try {
            // With the server down, both the receipt ping and the show ping fail, giving two error
            // events for d1.
            push(mapOf("campaignId" to "d1"), RemoteMessage.Notification("Down", "Server")) { events("error_notif_server").count { it == "d1" } == 2 }
            assertEquals("Down", notifications.getNotification(1).extras.getString(Notification.EXTRA_TITLE))
            // The show event is still logged, exactly once.
            assertEquals(listOf("d1"), events("notif_firebase_show").filter { it == "d1" })
            push(mapOf("campaignId" to "d2", "silent" to "true")) { "d2" in events("error_notif_server") }
            // A silent push with the server down reports its error and leaves no receiver request
            // recorded.
            assertFalse("/receiver?id=d2" in firebaseRequests())
        } finally {
            AppRun.startServer()
        }
    }

    @Test
    fun unlockWithOverlayPermissionShowsThePopup() {
        // With overlay permission, an unlock leads to the popup activity rather than the heads-up.
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(app).clearNextStartedActivities()
        var started: Intent? = null
        // Not every unlock leads to the popup, so the test unlocks up to 200 times and stops at
        // the first started activity.
        for (i in 1..200) {
            unlock()
            started = shadowOf(app).nextStartedActivity
            if (started != null) break
        }
        assertEquals(NotificationActivity::class.java.name, started?.component?.className)
        // Exactly one show is logged, however many unlocks it took.
        assertEquals(1, shows())
        val model = started!!.getParcelableExtra<NotificationModel>("notification")!!
        // The model's text is a title line and a subtitle line joined by a newline; the
        // destructuring takes the first two parts.
        val (title, subtitle) = model.text.split("\n")
        assertTrue(title in titles && subtitle in subtitles)

        val popup = Robolectric.buildActivity(NotificationActivity::class.java, started).setup().get()
        val views = popupViews(popup)
        // The app name appears in no visible text, which shows the popup has no window title.
        assertFalse("no window title", texts(popup.window.decorView).contains(app.getString(R.string.app_name)))
        assertEquals(model.text, views.title.text.toString())
        assertEquals(app.getString(R.string.view), views.btnAction.text.toString())
        assertEquals(R.mipmap.ic_launcher_foreground, shadowOf(views.icon.drawable).createdFromResId)
        // Opening the popup vibrates for 150 ms.
        assertEquals(150L, shadowOf(app.getSystemService(Vibrator::class.java)).milliseconds)
        views.btnAction.performClick()
        assertTrue(popup.isFinishing)
        val splash = shadowOf(popup).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, splash.component?.className)
        // The event extra makes the splash log unlock_push_click; the next assertion checks that
        // it is logged once.
        assertEquals("unlock_push_click", splash.getStringExtra("event"))
        Robolectric.buildActivity(SplashActivity::class.java, splash).setup()
        assertEquals(1, Firebase.analytics.events.count { it.first == "unlock_push_click" })

        // A second popup from the same intent checks the close button: it finishes and starts
        // nothing.
        val other = Robolectric.buildActivity(NotificationActivity::class.java, started).setup().get()
        popupViews(other).btnClose.performClick()
        assertTrue(other.isFinishing)
        assertNull(shadowOf(other).nextStartedActivity)
    }

    @Test
    fun unlockHeadsUpDailyLimitNewDayAndSwitch() {
        // Without overlay permission: the heads-up notification.
        ShadowSettings.setCanDrawOverlays(false)
        // Activities left over from earlier steps are cleared, so the no-popup check below sees
        // only this step.
        shadowOf(app).clearNextStartedActivities()
        for (i in 1..200) {
            unlock()
            // The heads-up notification uses id 756.
            if (notifications.getNotification(756) != null) break
        }
        val headsUp = notifications.getNotification(756)
        assertNotNull(headsUp)
        assertNull("no popup without permission", shadowOf(app).nextStartedActivity)
        assertEquals("float_notifications", headsUp.channelId)
        assertNotNull(headsUp.headsUpContentView)
        // The heads-up uses the custom view_notification layout.
        assertEquals(R.layout.view_notification, headsUp.headsUpContentView.layoutId)
        val text = headsUp.extras.getString(Notification.EXTRA_TEXT)!!
        assertTrue(text.substringBefore("\n") in titles && text.substringAfter("\n") in subtitles)
        val opened = tap(headsUp.contentIntent)
        assertEquals(SplashActivity::class.java.name, opened.component?.className)
        assertEquals("unlock_push_click", opened.getStringExtra("event"))
        // Its full-screen intent opens the popup activity.
        assertEquals(NotificationActivity::class.java.name, tap(headsUp.fullScreenIntent).component?.className)

        // At most five a day.
        repeat(200) { unlock() }
        // Two hundred more unlocks still leave the count at five, the daily cap.
        assertEquals(5, shows())
        // A new day starts a new count.
        val prefs = GlobalContext.get().get<SharedPreferences>()
        val today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
        // Storing yesterday's day of month makes the next unlock count as a new day. For example,
        // 15 is stored as 14; on the 1st, 2 is stored, since 0 is not a day. After that, five more
        // shows bring the total to 10.
        prefs.edit().putInt("unlock_day", if (today == 1) 2 else today - 1).commit()
        repeat(200) { unlock() }
        assertEquals(10, shows())

        // On MIUI its float-window option counts as overlay permission.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12")
        // The property makes isMiUi true, and op 24 is allowed for this uid, so the float-window
        // check passes even though canDrawOverlays is still false.
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(24, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        // The day is reset again, because today's cap is already used up.
        prefs.edit().putInt("unlock_day", if (today == 1) 2 else today - 1).commit()
        shadowOf(app).clearNextStartedActivities()
        for (i in 1..200) {
            unlock()
            if (shows() > 10) break
        }
        // On MIUI with that op allowed, an unlock starts the popup activity instead of posting a
        // heads-up.
        assertEquals(NotificationActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)

        // advance_push off: no popup, however many unlocks, even on a new day.
        useRemoteConfig("advance_push=false")
        // It is a new day again, but advance_push is off.
        prefs.edit().putInt("unlock_day", if (today == 1) 2 else today - 1).commit()
        repeat(200) { unlock() }
        // The count is still 11: the ten earlier shows plus the single MIUI one.
        assertEquals(11, shows())
    }
}
