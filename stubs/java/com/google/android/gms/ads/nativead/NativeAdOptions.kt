// Stand-in for Google Mobile Ads' NativeAdOptions (not served here).
package com.google.android.gms.ads.nativead

import com.google.android.gms.ads.VideoOptions

/**
 * Holds only video options, while the real class also carries settings such as the AdChoices
 * placement and the media aspect ratio.
 */
class NativeAdOptions private constructor(val videoOptions: VideoOptions?) {

    class Builder {
        private var videoOptions: VideoOptions? = null

        fun setVideoOptions(videoOptions: VideoOptions): Builder =
            apply { this.videoOptions = videoOptions }

        fun build(): NativeAdOptions = NativeAdOptions(videoOptions)
    }
}
