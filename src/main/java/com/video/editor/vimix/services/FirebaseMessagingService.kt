/*
 * Handles Firebase Cloud Messaging pushes and token refreshes, doing all work in IO coroutines
 * launched on GlobalScope. A message whose "silent" data value is true only reports receipt
 * through the remote repository. Any other message logs a receive event, reports receipt, builds a
 * high-priority notification with an optional downloaded picture, posts it, then logs and reports
 * the show. A new token is sent to the repository together with the device's current UTC offset.
 */
package com.video.editor.vimix.services

import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.bumptech.glide.Glide
import com.google.firebase.messaging.RemoteMessage
import com.video.editor.vimix.R
import com.video.editor.vimix.data.repository.RemoteRepository
import com.video.editor.vimix.extensions.createNotificationChannel
import com.video.editor.vimix.ui.features.splash.SplashActivity
import com.video.editor.vimix.utils.EventLogger
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

class FirebaseMessagingService : com.google.firebase.messaging.FirebaseMessagingService() {

    private val remoteRepository: RemoteRepository by inject()
    private val logger: EventLogger by inject()

    companion object {
        private const val EVENT_RECEIVE = "notif_firebase_receiver"
        private const val EVENT_SHOW = "notif_firebase_show"
        private const val EVENT_SERVER_ERROR = "error_notif_server"
        private const val EVENT_EXTRA_CAMPAIGN_ID = "campaignId"
    }

    //region Push Notifications receiver
    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        // A missing campaign id becomes an empty string, so every logger and repository call below
        // still receives a value.
        val campaignIdValue = (message.data[EVENT_EXTRA_CAMPAIGN_ID] ?: "")
        GlobalScope.launch(Dispatchers.IO) {
            try {
                // Only a "true" value, compared case-insensitively, marks a message silent. If the
                // silent receipt call fails, the outer catch logs a server error.
                if (message.data["silent"]?.toBoolean() == true) {
                    remoteRepository.notifyReceived(campaignIdValue)
                } else {

                    logger.report(
                        EVENT_RECEIVE, mapOf(EVENT_EXTRA_CAMPAIGN_ID to campaignIdValue)
                    )

                    // Wrapping the receipt call in runCatching means a failed report is logged but
                    // does not stop the notification from being shown.
                    val result = runCatching { remoteRepository.notifyReceived(campaignIdValue) }
                    result.exceptionOrNull()?.let {
                        logger.report(
                            EVENT_SERVER_ERROR, mapOf(EVENT_EXTRA_CAMPAIGN_ID to campaignIdValue)
                        )
                    }

                    // Runs before the builder is created, and the builder targets the channel id
                    // from R.string.channel_id.
                    applicationContext.createNotificationChannel()

                    val builder = NotificationCompat
                        .Builder(applicationContext, getString(R.string.channel_id))
                        .setSmallIcon(R.mipmap.ic_launcher_foreground)
                        .setContentTitle(message.notification?.title)
                        .setVibrate(longArrayOf(1000, 1000))
                        .setTicker(message.notification?.body)
                        .setSound(
                            RingtoneManager.getDefaultUri(
                                RingtoneManager.TYPE_NOTIFICATION
                            )
                        )
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setAutoCancel(true)
                        .setContentText(message.notification?.body)
                        .setContentInfo(message.notification?.body)

                    message.notification?.imageUrl?.let {
                        try {
                            // submit().get() blocks this IO thread until the image loads. Any load
                            // failure is swallowed by the empty catch, so the notification posts
                            // with text only.
                            val bitmap = Glide.with(applicationContext).asBitmap().load(it).submit().get()
                            builder
                                .setStyle(
                                    NotificationCompat.BigPictureStyle()
                                        .bigPicture(bitmap)
                                        .setSummaryText(message.notification?.body)
                                )
                                .setLargeIcon(bitmap)
                        } catch (e: Exception) {
                        }
                    }

                    val intent = Intent(applicationContext, SplashActivity::class.java).apply {
                        // Starts the splash screen in a fresh task and clears any activities
                        // already in it.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        putExtra(EVENT_EXTRA_CAMPAIGN_ID, campaignIdValue)
                    }
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every
                    // notification. Its campaign id extra is therefore replaced by the latest
                    // message's value.
                    builder.setContentIntent(
                        PendingIntent.getActivity(
                            applicationContext,
                            0,
                            intent,
                            PendingIntent.FLAG_UPDATE_CURRENT
                        )
                    )

                    // The fixed id 1 makes each new notification replace the previously posted
                    // one.
                    NotificationManagerCompat.from(applicationContext).notify(1, builder.build())

                    logger.report(
                        EVENT_SHOW, mapOf(EVENT_EXTRA_CAMPAIGN_ID to campaignIdValue)
                    )
                    // Runs after the show event is logged. If this call throws, the outer catch
                    // also logs a server error for the same campaign.
                    remoteRepository.notifyShow(campaignIdValue)
                }
            } catch (e: Throwable) {
                logger.report(
                    EVENT_SERVER_ERROR, mapOf(EVENT_EXTRA_CAMPAIGN_ID to campaignIdValue)
                )
            }
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        GlobalScope.launch(Dispatchers.IO) {
            // Failures are discarded, and the token is not retried here.
            runCatching {
                // UTC offset of the default time zone, in hours
                val timezone = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0
                // For example, a default zone at UTC+5:30 gives 19800000 / 3600000.0 = 5.5, sent
                // as "5.5". UTC-8 is sent as "-8.0".
                remoteRepository.sendFcmToken(token, timezone.toString())
            }
        }
    }
    //endregion

}
