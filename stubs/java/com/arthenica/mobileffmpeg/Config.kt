// Stand-in for mobile-ffmpeg's Config (not served here): return codes and the global statistics
// callback.
package com.arthenica.mobileffmpeg

object Config {

    const val RETURN_CODE_SUCCESS = 0
    const val RETURN_CODE_CANCEL = 255

    @Volatile
    internal var statisticsCallback: StatisticsCallback? = null
        private set

    /** Every execution started afterwards reports progress to [statisticsCallback]; null stops it. */
    fun enableStatisticsCallback(statisticsCallback: StatisticsCallback?) {
        this.statisticsCallback = statisticsCallback
    }
}
