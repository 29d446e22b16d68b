/*
 * Handles the reminder alarm broadcast: it picks a random title and a random subtitle from the
 * notification string arrays, posts them on the app channel as a notification whose tap opens
 * SplashActivity, and then asks the injected AlarmManager for the next alarm. Koin resolves the
 * AlarmManager lazily, on its first use in onReceive.
 */
package com.video.editor.vimix.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.video.editor.vimix.R
import com.video.editor.vimix.ui.features.splash.SplashActivity
import com.video.editor.vimix.utils.AlarmManager
import com.video.editor.vimix.utils.NotificationService
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import kotlin.random.Random

/**
 * Fired by utils/AlarmManager: posts the reminder notification, then schedules the next alarm.
 */
class AlarmReceiver : BroadcastReceiver(), KoinComponent {
    private val alarmManager: AlarmManager by inject()

    override fun onReceive(context: Context, intent: Intent) {
        // Random.nextInt(size) throws on an empty array, so both arrays need at least one item.
        // The title and subtitle are picked independently of each other.
        val titles = context.resources.getStringArray(R.array.notifications_titles)
        val subtitles = context.resources.getStringArray(R.array.notifications_subtitles)
        NotificationService(context).createNotification(
            R.mipmap.ic_launcher_foreground,
            context.getString(R.string.channel_id),
            titles[Random.nextInt(titles.size)],
            subtitles[Random.nextInt(subtitles.size)],
            Intent(context, SplashActivity::class.java)
        )
        alarmManager.setNext()
    }
}
