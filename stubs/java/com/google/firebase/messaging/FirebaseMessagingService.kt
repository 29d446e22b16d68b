// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (not served here): a plain
// Service that never receives pushes by itself; a test delivers them by calling the hooks.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    open fun onMessageReceived(message: RemoteMessage) {
    }

    open fun onNewToken(token: String) {
    }
}
