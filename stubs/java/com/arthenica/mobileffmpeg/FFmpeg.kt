// Stand-in for mobile-ffmpeg's FFmpeg (not served here): runs the system's `ffmpeg` binary with
// the same arguments on a background thread. Progress parsed from ffmpeg's stderr ("time=...")
// and the exit code are reported on the main thread, in that order.
package com.arthenica.mobileffmpeg

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlin.concurrent.thread

object FFmpeg {

    private const val TAG = "mobile-ffmpeg"
    private const val RETURN_CODE_ERROR = 1

    private val TIME = Regex("""time=(-?)(\d+):(\d{2}):(\d{2}(?:\.\d+)?)""")

    private val mainHandler = Handler(Looper.getMainLooper())
    private val nextExecutionId = AtomicLong(1)
    private val executions = ConcurrentHashMap<Long, Execution>()

    /** The arguments of every execution started, in order (for the log and for checks). */
    val commands: MutableList<List<String>> = Collections.synchronizedList(mutableListOf())

    private class Execution {
        var process: Process? = null
        var cancelled = false
    }

    /** Starts ffmpeg with [arguments] and returns the execution id given to [executeCallback]. */
    fun executeAsync(arguments: Array<String>, executeCallback: ExecuteCallback): Long {
        val executionId = nextExecutionId.getAndIncrement()
        val execution = Execution()
        executions[executionId] = execution
        commands.add(arguments.toList())
        Log.i(TAG, "ffmpeg ${arguments.joinToString(" ")}")
        val command = listOf("ffmpeg") + arguments
        thread(name = "ffmpeg-$executionId", isDaemon = true) {
            var returnCode = RETURN_CODE_ERROR
            try {
                returnCode = run(executionId, command, execution)
            } finally {
                executions.remove(executionId)
                mainHandler.post { executeCallback.apply(executionId, returnCode) }
            }
        }
        return executionId
    }

    /** Stops every running execution; each reports Config.RETURN_CODE_CANCEL. */
    fun cancel() {
        executions.values.forEach { execution ->
            synchronized(execution) {
                execution.cancelled = true
                execution.process?.destroy()
            }
        }
    }

    private fun run(executionId: Long, command: List<String>, execution: Execution): Int {
        val process = try {
            synchronized(execution) {
                if (execution.cancelled) return Config.RETURN_CODE_CANCEL
                ProcessBuilder(command)
                    .redirectInput(ProcessBuilder.Redirect.from(File("/dev/null")))
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .start()
                    .also { execution.process = it }
            }
        } catch (e: IOException) {
            Log.e(TAG, "Cannot start ffmpeg", e)
            return RETURN_CODE_ERROR
        }
        // Reading stderr to its end keeps ffmpeg from blocking on a full pipe. Cancelling closes
        // the stream under the reader.
        try {
            reportProgress(executionId, process.errorStream)
        } catch (e: IOException) {
            if (!synchronized(execution) { execution.cancelled }) Log.w(TAG, "Lost ffmpeg output", e)
        }
        val exitCode = process.waitFor()
        return if (synchronized(execution) { execution.cancelled }) Config.RETURN_CODE_CANCEL else exitCode
    }

    /** ffmpeg ends its progress lines with '\r' and other lines with '\n'. */
    private fun reportProgress(executionId: Long, stderr: InputStream) {
        val line = StringBuilder()
        stderr.bufferedReader().use { reader ->
            while (true) {
                val c = reader.read()
                if (c == -1 || c == '\r'.code || c == '\n'.code) {
                    parseTime(line)?.let { time ->
                        Config.statisticsCallback?.let { callback ->
                            mainHandler.post { callback.apply(Statistics(executionId, time)) }
                        }
                    }
                    line.setLength(0)
                    if (c == -1) break
                } else {
                    line.append(c.toChar())
                }
            }
        }
    }

    /** "time=00:01:02.50" gives 62500 (ms); a missing or negative time gives null. */
    private fun parseTime(line: CharSequence): Int? {
        val match = TIME.find(line) ?: return null
        val (sign, hours, minutes, seconds) = match.destructured
        if (sign.isNotEmpty()) return null
        val millis = (hours.toLong() * 3600 + minutes.toLong() * 60) * 1000 +
            (seconds.toDouble() * 1000).toLong()
        return millis.toInt()
    }
}
