// Stand-in for Firebase Analytics' FirebaseAnalytics (not served here): keeps every logged event
// in memory instead of sending it.
package com.google.firebase.analytics

import android.os.Bundle
import java.util.Collections

class FirebaseAnalytics internal constructor() {

    /** Every event logged so far, oldest first, with a copy of its parameters. */
    val events: MutableList<Pair<String, Bundle>> = Collections.synchronizedList(mutableListOf())

    fun logEvent(name: String, params: Bundle?) {
        events += name to Bundle(params ?: Bundle())
    }
}
