/*
 * Shows a banner-style popup at the top of the screen for the NotificationModel passed in the
 * intent extra "notification", and plays the default notification sound plus a 150 ms vibration
 * when created. Tapping the popup's root view or its action button calls open, which launches
 * SplashActivity with the model's event and closes the popup. The close button only finishes the
 * activity.
 */
package com.video.editor.vimix.ui.features.notification

import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.Gravity
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.video.editor.vimix.data.model.NotificationModel
import com.video.editor.vimix.databinding.ActivityNotificationBinding
import com.video.editor.vimix.ui.features.splash.SplashActivity

class NotificationActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = ActivityNotificationBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // If the extra is missing, the activity finishes and no listeners or views are bound.
        val notification: NotificationModel? = intent.getParcelableExtra("notification")
        if (notification == null) {
            finish()
        } else {
            // Listeners
            binding.btnClose.setOnClickListener { finish() }
            // The whole popup area acts like the action button, so a tap anywhere except close
            // leads to the same event.
            binding.root.setOnClickListener { open(notification) }
            binding.btnAction.setOnClickListener { open(notification) }

            // UI
            binding.icon.setImageResource(notification.iconRes)
            binding.btnAction.text = notification.actionText
            binding.title.text = notification.text
        }

        // Play sound and vibrate
        playNotificationSound()
        vibrate()

        // Popup at the top of the screen
        val params = window.attributes
        // Top gravity combined with full width and content height places the window as a strip
        // along the top edge.
        params.gravity = Gravity.TOP
        window.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        // FLAG_NOT_TOUCH_MODAL lets touches outside this window reach the windows behind it, and
        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen bounds.
        window.addFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
    }

    /**
     * Only msg.event is forwarded. Finishing right after the start keeps the popup from staying
     * behind the launched screen.
     */
    fun open(msg: NotificationModel) {
        val intent = Intent(this, SplashActivity::class.java).apply {
            putExtra("event", msg.event)
        }
        startActivity(intent)
        finish()
    }

    private fun playNotificationSound() {
        // Any failure here is swallowed, including a null ringtone, so a missing sound never stops
        // the popup.
        runCatching {
            val soundUri =
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val ringtone =
                RingtoneManager.getRingtone(applicationContext, soundUri)
            ringtone.play()
        }
    }

    private fun vibrate() {
        // API 26 and above uses VibrationEffect. Older versions use the plain millisecond
        // overload, so both paths vibrate for 150 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val vib = getSystemService(VIBRATOR_SERVICE) as Vibrator
            vib.vibrate(
                VibrationEffect.createOneShot(
                    150,
                    VibrationEffect.DEFAULT_AMPLITUDE
                )
            )
        } else {
            val vib = getSystemService(VIBRATOR_SERVICE) as Vibrator
            vib.vibrate(150)
        }
    }

}
