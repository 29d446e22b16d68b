// Stand-in for mobile-ffmpeg's Statistics (not served here): how far an execution has encoded.
package com.arthenica.mobileffmpeg

class Statistics(
    val executionId: Long,
    /** Output time encoded so far, in milliseconds. */
    val time: Int
)
