// Stand-in for Firebase Remote Config's FirebaseRemoteConfig (not served here): "fetching" reads
// a java.util.Properties file, from the system property firebase.remoteconfig.file or else
// stubs/remote-config.properties under the working directory.
package com.google.firebase.remoteconfig

import android.util.Log
import com.google.firebase.Task
import java.io.File
import java.util.Properties

class FirebaseRemoteConfig internal constructor() {

    @Volatile
    private var active: Map<String, String> = emptyMap()

    /** Accepted and ignored: every fetch rereads the file, whatever the interval. */
    @Suppress("UNUSED_PARAMETER")
    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings) {
    }

    /**
     * Reads the file and activates its values at once; the task then completes on the main thread,
     * unsuccessful when the file could not be read (the earlier values stay active).
     */
    fun fetchAndActivate(): Task<Boolean> {
        val task = Task<Boolean>()
        val file = File(System.getProperty(FILE_PROPERTY) ?: DEFAULT_FILE)
        val fetched = runCatching {
            val properties = Properties()
            file.inputStream().use { properties.load(it) }
            properties.stringPropertyNames().associateWith { properties.getProperty(it) }
        }
        fetched.onSuccess { active = it }
        fetched.onFailure { Log.w(TAG, "Cannot read ${file.absolutePath}: $it") }
        task.complete(fetched.isSuccess)
        return task
    }

    fun getString(key: String): String = active[key] ?: ""

    /** Like the real service, "true", "1", "yes", "y" and "on" (any case) read as true. */
    fun getBoolean(key: String): Boolean = active[key]?.trim()?.lowercase() in TRUE_VALUES

    fun getLong(key: String): Long = active[key]?.trim()?.toLongOrNull() ?: 0L

    private companion object {
        const val TAG = "FirebaseRemoteConfig"
        const val FILE_PROPERTY = "firebase.remoteconfig.file"
        const val DEFAULT_FILE = "stubs/remote-config.properties"
        val TRUE_VALUES = setOf("true", "1", "yes", "y", "on")
    }
}
