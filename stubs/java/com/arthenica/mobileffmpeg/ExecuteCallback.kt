// Stand-in for mobile-ffmpeg's ExecuteCallback (not served here): told an execution's return code.
package com.arthenica.mobileffmpeg

fun interface ExecuteCallback {
    fun apply(executionId: Long, returnCode: Int)
}
