package com.video.editor.vimix.extensions

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ContentResolver
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import com.video.editor.vimix.R
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Navigates only when the current destination (or its graph) knows the action, so a second tap
 * during a transition is ignored instead of throwing.
 */
fun NavController.safeNavigate(direction: NavDirections) {
    currentDestination?.getAction(direction.actionId)?.let { navigate(direction) }
}

/** A copy of the list with the first item equal to oldItem replaced by newItem. */
fun <T> List<T>.replace(oldItem: T, newItem: T): List<T> =
    indexOf(oldItem).let { index -> if (index < 0) this else toMutableList().apply { set(index, newItem) } }

/** Milliseconds as m:ss (h:mm:ss from an hour on). */
fun Long.asDuration(): String {
    val hours = TimeUnit.MILLISECONDS.toHours(this)
    val minutes = TimeUnit.MILLISECONDS.toMinutes(this) % 60
    val seconds = TimeUnit.MILLISECONDS.toSeconds(this) % 60
    return if (hours > 0) String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
    else String.format(Locale.US, "%d:%02d", minutes, seconds)
}

fun TextView.setTextOrGone(value: CharSequence?) {
    text = value
    isVisible = !value.isNullOrEmpty()
}

fun Map<String, Any?>.toBundle(): Bundle = bundleOf(*toList().toTypedArray())

val ContentResolver.androidId: String
    @SuppressLint("HardwareIds")
    get() = Settings.Secure.getString(this, Settings.Secure.ANDROID_ID).orEmpty()

fun Context.getLocale(): Locale =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) resources.configuration.locales[0]
    else @Suppress("DEPRECATION") resources.configuration.locale

/** True while one of this app's processes runs in the foreground. */
val Context.isForeground: Boolean
    get() = (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).runningAppProcesses.orEmpty().any {
        it.processName == packageName && it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
    }

/** Creates the app's notification channel (@string/channel_id); a no-op before Android O. */
fun Context.createNotificationChannel() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val channel = NotificationChannel(getString(R.string.channel_id), getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH)
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
    }
}

/** Shows the items' icons in the popup, through the popup helper that PopupMenu keeps. */
@SuppressLint("RestrictedApi")
fun PopupMenu.setForceShowIcon() {
    val field = PopupMenu::class.java.getDeclaredField("mPopup").apply { isAccessible = true }
    (field.get(this) as androidx.appcompat.view.menu.MenuPopupHelper).setForceShowIcon(true)
}
