// Stand-in for mobile-ffmpeg's StatisticsCallback (not served here): told each progress report.
package com.arthenica.mobileffmpeg

fun interface StatisticsCallback {
    fun apply(statistics: Statistics)
}
