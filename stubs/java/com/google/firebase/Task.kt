// Stand-in for the Play services Task that Firebase calls return (not served here): completes
// once, and hands its listeners the finished task on the main thread.
package com.google.firebase

import android.os.Handler
import android.os.Looper

class Task<T> internal constructor() {

    fun interface OnCompleteListener<T> {
        fun onComplete(task: Task<T>)
    }

    private val listeners = mutableListOf<OnCompleteListener<T>>()
    private var complete = false

    var isSuccessful: Boolean = false
        private set

    /** Runs [listener] on the main thread once the task is complete, at once if it already is. */
    fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> {
        synchronized(this) {
            if (!complete) {
                listeners += listener
                return this
            }
        }
        mainHandler.post { listener.onComplete(this) }
        return this
    }

    internal fun complete(success: Boolean) {
        val waiting = synchronized(this) {
            check(!complete) { "Task already complete" }
            complete = true
            isSuccessful = success
            listeners.toList().also { listeners.clear() }
        }
        mainHandler.post { waiting.forEach { it.onComplete(this) } }
    }

    private companion object {
        val mainHandler = Handler(Looper.getMainLooper())
    }
}
