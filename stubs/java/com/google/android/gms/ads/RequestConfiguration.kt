// Stand-in for Google Mobile Ads' RequestConfiguration (not served here).
package com.google.android.gms.ads

/**
 * Holds only test device ids, while the real class also carries content rating and child-directed
 * settings.
 */
class RequestConfiguration private constructor(val testDeviceIds: List<String>) {

    class Builder {
        private var testDeviceIds: List<String> = emptyList()

        fun setTestDeviceIds(testDeviceIds: List<String>?): Builder =
            apply { this.testDeviceIds = testDeviceIds.orEmpty().toList() }

        fun build(): RequestConfiguration = RequestConfiguration(testDeviceIds)
    }
}
