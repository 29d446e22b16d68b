/*
 * Builds and posts a high-priority, auto-cancelling notification whose tap opens the given Intent
 * in a fresh task. On Android N and later it first calls the context's createNotificationChannel
 * extension. It then chains the builder: content and alerts, the tap PendingIntent, and finally
 * posting through NotificationManagerCompat.
 */
package com.video.editor.vimix.utils

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.video.editor.vimix.extensions.createNotificationChannel

class NotificationService(private val context: Context) {
    fun createNotification(
        icon: Int,
        channelId: String,
        title: String,
        body: String,
        intent: Intent,
    ) {
        // The extension runs only from API 24 up and is skipped below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.createNotificationChannel()
        }
        NotificationCompat.Builder(context, channelId)
            .setSmallIcon(
                icon
            )
            .setVibrate(longArrayOf(1000, 1000))
            .setContentTitle(title)
            .setContentText(body)
            .setTicker(body)
            .setSound(
                RingtoneManager.getDefaultUri(
                    RingtoneManager.TYPE_NOTIFICATION
                )
            )
            .setDefaults(Notification.DEFAULT_ALL)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .apply {
                // The flags are set on the caller's own Intent, so the target starts in a new task
                // with any existing task cleared.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                // The request code is channelId.hashCode(), so calls on the same channel share one
                // PendingIntent, and FLAG_UPDATE_CURRENT swaps in the newest intent's extras.
                setContentIntent(
                    PendingIntent.getActivity(
                        context,
                        channelId.hashCode(),
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                    )
                )
            }
            .also {
                // Every call posts under id 1, so a new notification replaces the one shown
                // before.
                NotificationManagerCompat.from(context).notify(1, it.build())
            }
    }
}
