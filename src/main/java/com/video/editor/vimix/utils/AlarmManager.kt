/*
 * Schedules one exact wake-up alarm that broadcasts to AlarmReceiver, keeping the planned time in
 * SharedPreferences so that repeat calls reuse a still-future time instead of pushing it back.
 * setNext picks the time, stores it when newly computed, cancels any alarm for the same
 * PendingIntent and arms a new one.
 */
package com.video.editor.vimix.utils

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.Log

import com.video.editor.vimix.data.long
import com.video.editor.vimix.services.AlarmReceiver

import java.util.Calendar

class AlarmManager(private val context: Context, sharedPreferences: SharedPreferences) {
    private val alarmMgr: android.app.AlarmManager =
        context.getSystemService(Context.ALARM_SERVICE) as android.app.AlarmManager
    private var notifyTime by sharedPreferences.long(PREF_KEY_NOTIFY_TIME, 0L)

    fun setNext(delayHours: Int = 0) {
        Calendar.getInstance().timeInMillis = notifyTime
        // Example: with delayHours 3 at 10:00 the stored time becomes 13:00; with delayHours 0 and
        // a stored time already past, it becomes now plus PERIOD minutes.
        val nextTime = if (System.currentTimeMillis() <= notifyTime && delayHours == 0) {
            notifyTime
        } else {
            Calendar.getInstance().apply {
                timeInMillis = System.currentTimeMillis()
                if (delayHours == 0) add(Calendar.MINUTE, PERIOD) else add(Calendar.HOUR_OF_DAY, delayHours)
            }.timeInMillis.also {
                notifyTime = it
            }
        }
        val calendar = Calendar.getInstance().apply { timeInMillis = nextTime }
        val intent = Intent(context, AlarmReceiver::class.java).apply {
            action = "android.intent.action.ALARM"
        }
        val pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        // Cancelling first leaves only this alarm pending for the intent.
        alarmMgr.cancel(pendingIntent)
        alarmMgr.setExactAndAllowWhileIdle(
            android.app.AlarmManager.RTC_WAKEUP,
            nextTime,
            pendingIntent
        )
        Log.d("lol", "setup ${calendar.get(Calendar.HOUR_OF_DAY)}:${calendar.get(Calendar.MINUTE)}")
    }

    companion object {
        private const val PREF_KEY_NOTIFY_TIME = "notify_time"
        private const val PERIOD = 128
        private const val REQUEST_CODE = 987097
    }
}
