// Stand-in for AppMetrica's YandexMetrica (not served here): keeps every reported event in memory
// instead of sending it.
package com.yandex.metrica

import android.app.Application
import android.content.Context
import java.util.Collections

object YandexMetrica {

    /** Every event reported so far, oldest first, with a copy of its attributes (null if none). */
    val events: MutableList<Pair<String, Map<String, Any?>?>> =
        Collections.synchronizedList(mutableListOf())

    @Volatile
    var config: YandexMetricaConfig? = null
        private set

    fun activate(context: Context, config: YandexMetricaConfig) {
        this.config = config
    }

    /** Accepted and ignored: only events reported by the app are recorded. */
    @Suppress("UNUSED_PARAMETER")
    fun enableActivityAutoTracking(application: Application) {
    }

    fun reportEvent(eventName: String) {
        events += eventName to null
    }

    fun reportEvent(eventName: String, attributes: Map<String, Any?>?) {
        events += eventName to attributes?.toMap()
    }
}
