/*
 * Sends each event to logcat, YandexMetrica and Firebase Analytics; Yandex gets the bare type when
 * params are null or empty, and Firebase an empty Bundle when params is null.
 */
package com.video.editor.vimix.utils

import android.util.Log

import androidx.core.os.bundleOf

import com.google.firebase.analytics.FirebaseAnalytics
import com.video.editor.vimix.extensions.toBundle
import com.yandex.metrica.YandexMetrica

class EventLogger(private val firebaseAnalytics: FirebaseAnalytics) {
    fun report(type: String, params: Map<String, Any?>? = null) {
        Log.d("lol", "$type: $params")
        if (params.isNullOrEmpty()) YandexMetrica.reportEvent(type) else YandexMetrica.reportEvent(type, params)
        with(firebaseAnalytics) {
            val bundle = params?.toBundle() ?: bundleOf()
            logEvent(type, bundle)
        }
    }
}
