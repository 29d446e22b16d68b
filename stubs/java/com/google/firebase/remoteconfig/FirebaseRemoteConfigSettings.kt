// Stand-in for Firebase Remote Config's settings object (not served here): only the fetch
// interval the app sets.
package com.google.firebase.remoteconfig

class FirebaseRemoteConfigSettings internal constructor(val minimumFetchIntervalInSeconds: Long) {

    class Builder {
        var minimumFetchIntervalInSeconds: Long = 12 * 60 * 60

        fun build(): FirebaseRemoteConfigSettings =
            FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds)
    }
}
