// Stand-in for Firebase Cloud Messaging's RemoteMessage (not served here): a push's data pairs
// and optional notification part.
package com.google.firebase.messaging

import android.net.Uri

class RemoteMessage(
    val data: Map<String, String> = emptyMap(),
    val notification: Notification? = null
) {
    class Notification(
        val title: String? = null,
        val body: String? = null,
        val imageUrl: Uri? = null
    )
}
